/*
 * Shows a player's public profile, loaded by scid or by tag, with a relationship button and a
 * child fragment for the player's friends. onCreate takes the scid and, when the entry has one, a
 * provisional profile, then starts loadProfile. Every updateProfile stores the state and
 * re-renders. scidState lets other code wait for the scid, which comes only from the loaded
 * profile when the page was opened by tag. A relationship change is shown at once with the
 * expected status, and the backend call goes to requestSubject, whose error path shows a dialog
 * and reloads the profile.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ConfirmDialog
import app.enummap.AvatarImage
import app.enummap.FriendsProfile
import app.notification.ResultRelay
import app.notification.subscribe
import app.notification.then
import app.profile.ProfileSource
import app.util.fallbackName
import app.util.getBackStackEntry
import app.util.getMainActivity
import app.dispatch.loadImage
import app.util.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import friends.CancelRequestAction
import friends.ErrorDialogHandler
import friends.PublicProfileFriendsFragment
import friends.PublicProfileState
import friends.RemoveFriendAction
import friends.SendRequestOkayAction
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * A player's public profile, by scid or by tag: name and avatar, the relationship with its button
 * (add, cancel the request, remove, accept) and the player's friends in a tab.
 */
class PublicProfileFragment : BaseFragment() {
    /**
     * Null when opened by tag until the profile loads; from then on loadProfile sends it instead
     * of the tag.
     */
    var scid: String? = null
    /**
     * What render shows; while it is null the profile stays hidden.
     */
    var profile: FriendsProfile? = null
    /** The scid once known; a failed load fails it, and a retry starts a new one. */
    var scidState: Deferred<String> = CompletableDeferred()
    /**
     * render only tells Error apart from the other states; Loading and ProfileWithStatus both show
     * the profile if one is known.
     */
    private var state: PublicProfileState = PublicProfileState.Loading
    /** Requests about this player: a failure shows its error and loads the profile again. */
    val requestSubject = ResultRelay<JSONObject>({}) { error ->
        ErrorDialogHandler(this, error)
        // Reloading after a failed request replaces the status shown before the call with the
        // backend's.
        loadProfile()
    }

    override val backButton: View? get() = view?.findViewById(R.id.toolbar_back_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entry = getBackStackEntry() as? BackStackEntry
        scid = entry?.scid
        // Completed at once when the entry already has a scid, so anything waiting need not wait
        // for the load; the cast holds because the field starts as a CompletableDeferred.
        scid?.let { (scidState as CompletableDeferred<String>).complete(it) }
        // A provisional profile lets the page render before the load ends, and a missing image
        // becomes AvatarImage.EMPTY. Without both a scid and a relationship, nothing is shown
        // until the load completes.
        entry?.let { if (it.scid != null && it.relationship != null) profile = FriendsProfile(it.scid, it.name, it.image ?: AvatarImage.EMPTY, it.relationship) }
        loadProfile()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_public_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.relationship_button).setOnClickListener { onRelationshipButton() }
        view.findViewById<View>(R.id.retry_button).setOnClickListener { loadProfile() }
        // After a restore or a recreated view the tab may already exist, and adding it again would
        // create a second one; commitNow makes it present before render.
        if (childFragmentManager.findFragmentById(R.id.friends_tab) == null) {
            childFragmentManager.beginTransaction().add(R.id.friends_tab, PublicProfileFriendsFragment()).commitNow()
        }
        // Renders what is already known, such as the provisional profile from the entry.
        render()
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Public Profile")
    }

    private fun loadProfile() {
        // A deferred that failed cannot be completed again, so a retry replaces it. A pending or
        // successful one is kept, and completing a successful one again has no effect.
        if (scidState.isCompleted && scidState.getCompletionExceptionOrNull() != null) scidState = CompletableDeferred()
        // Captured now so this load completes the deferred it started with, even if a later retry
        // replaces the field.
        val scidDeferred = scidState as CompletableDeferred<String>
        updateProfile(PublicProfileState.Loading)
        val entry = getBackStackEntry() as? BackStackEntry
        val api = SupercellId.sharedServices.apiClient
        // The scid takes priority over the tag; with neither, an empty tag is sent.
        val params = scid?.let { mapOf("scid" to it) } ?: mapOf("tag" to (entry?.tag ?: ""))
        api.post("/api/social/v1/profile.get", params).then(api::handleResponseData).then(FriendsProfile).subscribe(this, {
            scid = it.scid
            scidDeferred.complete(it.scid)
            updateProfile(PublicProfileState.ProfileWithStatus(it, it.idRelationshipStatus))
        }) {
            // Failing the deferred passes the error to whatever waits for the scid, and the Error
            // state shows the retry view.
            scidDeferred.completeExceptionally(it)
            updateProfile(PublicProfileState.Error(it))
        }
    }

    fun updateProfile(state: PublicProfileState) {
        this.state = state
        if (state is PublicProfileState.ProfileWithStatus) {
            // The state's status replaces the profile's own, so a status set by a button takes
            // priority over the loaded one; the merged profile is also passed to the friends
            // service.
            profile = state.profile.copy(idRelationshipStatus = state.status)
            SupercellId.sharedServices.friendsService().updateProfile(profile!!)
        }
        render()
    }

    private fun render() {
        // Does nothing before the view exists, such as when loadProfile runs from onCreate;
        // onViewCreated renders again.
        val view = view ?: return
        val profile = profile
        val error = state is PublicProfileState.Error
        view.findViewById<View>(R.id.error_container).visibility = if (error) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the profile's space in the layout while it loads or on
        // error.
        view.findViewById<View>(R.id.profile_container).visibility = if (error || profile == null) View.INVISIBLE else View.VISIBLE
        if (error || profile == null) return
        view.findViewById<TextView>(R.id.profile_name).text = profile.name ?: fallbackName(profile.scid)
        loadImage(view.findViewById<ImageView>(R.id.profile_image), profile.image)
        // Exhaustive over the relationship kinds, so a new kind needs a label here and an action
        // in onRelationshipButton.
        val buttonKey = when (profile.idRelationshipStatus) {
            is IdRelationshipStatus.Strangers -> "account_friend_profile_add_friend_btn"
            is IdRelationshipStatus.Acquaintance.RequestSent -> "account_friend_profile_cancel_request_btn"
            is IdRelationshipStatus.Acquaintance.RequestReceived -> "account_friend_profile_accept_request_btn"
            is IdRelationshipStatus.Acquaintance.Friends -> "account_friend_profile_remove_friend_btn"
        }
        view.findViewById<TextView>(R.id.relationship_button).setTextKey(buttonKey)
    }

    private fun onRelationshipButton() {
        val profile = profile ?: return
        val mainActivity = getMainActivity() ?: return
        // Adding, cancelling and removing ask for confirmation first, with the action run from the
        // dialog's OK callback, and removing is marked destructive. Accepting runs at once.
        when (profile.idRelationshipStatus) {
            is IdRelationshipStatus.Strangers -> mainActivity.showPopup(ConfirmDialog.ConfirmBuilder("account_friend_profile_send_request_heading",
                "account_friend_profile_send_request_ok", "account_friend_profile_dialog_cancel").build().also { it.okCallback = SendRequestOkayAction(this) }, "popupDialog")
            is IdRelationshipStatus.Acquaintance.RequestSent -> mainActivity.showPopup(ConfirmDialog.ConfirmBuilder("account_friend_profile_cancel_request_heading",
                "account_friend_profile_cancel_request_ok", "account_friend_profile_dialog_cancel").build().also { it.okCallback = CancelRequestAction(this) }, "popupDialog")
            is IdRelationshipStatus.Acquaintance.Friends -> mainActivity.showPopup(ConfirmDialog.ConfirmBuilder("account_friend_profile_remove_friend_heading",
                "account_friend_profile_remove_friend_ok", "account_friend_profile_dialog_cancel").apply { destructive = true }.build().also { it.okCallback = RemoveFriendAction(this) }, "popupDialog")
            is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                // Shown as friends at once, with the current time; if the accept fails,
                // requestSubject's error path reloads the real status.
                updateProfile(PublicProfileState.ProfileWithStatus(profile, IdRelationshipStatus.Acquaintance.Friends(Date())))
                requestSubject += SupercellId.sharedServices.friendsService().acceptFriendRequest(profile.scid)
            }
        }
    }

    companion object {
        /** Sends the request to the shown player, showing it as sent at once. */
        fun sendFriendRequest(fragment: PublicProfileFragment) {
            // Does nothing while no profile is known.
            val profile = fragment.profile ?: return
            // Shown as sent before the backend answers; a failure reloads the profile through
            // requestSubject.
            fragment.updateProfile(PublicProfileState.ProfileWithStatus(profile, IdRelationshipStatus.Acquaintance.RequestSent(Date())))
            fragment.requestSubject += SupercellId.sharedServices.friendsService().sendFriendRequest(profile.scid, null)
        }
    }

    /**
     * A public profile by tag (a scanned or linked code) or by scid, with what is known of it
     * already. url: the link it was opened with; scanned: opened by the scanner.
     */
    class BackStackEntry(val tag: String?, val scid: String?, val name: String?, val source: ProfileSource?, val image: AvatarImage?,
                         val relationship: IdRelationshipStatus?, val isPending: Boolean, val url: String?, val scanned: Boolean) : BackStack.Entry(), KParcelable {
        /**
         * Set only by the secondary constructor and not written to the parcel, so a restored entry
         * has it null.
         */
        var presence: IdPresenceStatus? = null

        constructor(tag: String?, scid: String?, name: String?, image: AvatarImage?, relationship: IdRelationshipStatus?,
                    presence: IdPresenceStatus?, isPending: Boolean, url: String?) : this(tag, scid, name, null, image, relationship, isPending, url, false) {
            this.presence = presence
        }

        override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) =
            getDefaultOffset(mainActivity, contentHeight, marginStart, marginEnd)
        override fun isSlideTransition() = true
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = app.dialog.HeadNoneFragment::class.java
        override fun getBodyFragmentClass(): Class<out BaseFragment> = PublicProfileFragment::class.java
        /** One fragment per player, so that a profile opened from another's friends is a page of its own. */
        override fun getBodyTag(): String = PublicProfileFragment::class.java.name + ":" + (scid ?: tag)

        /**
         * The write order here must match the read order in createFromParcel. The booleans go as 1
         * or 0, and the image goes as two strings.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tag)
            dest.writeString(scid)
            dest.writeString(name)
            dest.writeString(source?.name)
            dest.writeString(image?.inBuiltType)
            dest.writeString(image?.url)
            dest.writeParcelable(relationship, flags)
            dest.writeInt(if (isPending) 1 else 0)
            dest.writeString(url)
            dest.writeInt(if (scanned) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source.readString(), source.readString(), source.readString(),
                    source.readString()?.let { ProfileSource.valueOf(it) }, AvatarImage(source.readString(), source.readString()),
                    source.readParcelable(IdRelationshipStatus::class.java.classLoader), source.readInt() == 1, source.readString(), source.readInt() == 1)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
