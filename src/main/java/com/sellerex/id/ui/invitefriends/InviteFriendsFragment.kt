/*
 * Shows the invite-friends screen: the user's QR code, a share action for the profile's universal
 * link, a camera scan entry and an in-game friends entry with a count badge. Three store observers
 * are registered in onAttach and removed in onDetach; each refreshes the badge, and the profile
 * observer also loads the QR image. onViewCreated wires the click handlers, hides entries the
 * device or a setting does not support, and then runs two observers by hand to paint the current
 * state. Views are found through a per-view cache that onDestroyView clears. The nested
 * BackStackEntry tells MainActivity which head and navigation fragments and which offsets to use
 * for this screen.
 */
package com.sellerex.id.ui.invitefriends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.SubPageTabLayout
import app.notification.Outcome
import app.notification.ImageSourceResolver
import app.util.setTitleKey
import app.notification.successUiWith
import app.enummap.FriendsState
import events.NotificationEvent
import app.util.dpToPx
import app.util.getMainActivity
import app.util.roundFloatToInt
import app.dialog.AnimatedFragment
import app.dialog.HeadFragment
import app.dialog.HeadLoggedInLandscapeFragment
import app.dialog.HeadLoggedInNarrowFragment
import app.dialog.HeadLoggedInWideFragment
import app.dialog.HeadDefaultFragment as HeadLoggedOutFragment
import com.sellerex.id.ui.isInviteOrAddFriends
import images.ImageCallbacks
import java.lang.ref.WeakReference
import app.state.ProfileState
import views.ViewUtils

class InviteFriendsFragment : BaseFragment() {
    // Blocks repeated share taps until the fragment is resumed again
    private var inviteInProgress = false
    /**
     * Maps view ids to views of the current hierarchy; it is created lazily by findCachedViewById
     * and emptied in onDestroyView.
     */
    private var findViewCache: HashMap<Int, View?>? = null
    /**
     * Loads the QR image into this fragment through ImageCallbacks.Default when the profile has a
     * QR URL, then refreshes the badge; a profile without a QR URL still refreshes the badge, and
     * a null state or profile changes nothing.
     */
    private val profileObserver: (ProfileState?) -> Unit = { profileState ->
        if (isAdded && profileState != null) {
            val profile = profileState.profile
            if (profile != null) {
                val qrCodeURL = profile.qrCodeURL
                if (qrCodeURL != null) {
                    val resolve = ImageSourceResolver.resolve(qrCodeURL)
                    if (resolve != null) {
                        resolve.successUiWith(this, ImageCallbacks.Default)
                    }
                }
                updateIngameFriendsBadge(profileState)
            }
        }
    }
    /**
     * The event itself is ignored: the badge is recomputed from the current profile state, since
     * the count comes from ingameFriendsNotificationCount.
     */
    private val notificationObserver: (NotificationEvent?) -> Unit = {
        updateIngameFriendsBadge(SupercellId.sharedServices.profileStore().value)
    }
    /**
     * Like notificationObserver, the linked-accounts result only triggers a badge refresh from the
     * current profile state.
     */
    private val linkedAccountsObserver: (Outcome<FriendsState, NormalizedError>?) -> Unit = {
        updateIngameFriendsBadge(SupercellId.sharedServices.profileStore().value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Observers live from attach to detach, across view recreation, so they may run while no
        // view exists; findCachedViewById then returns null and the nullable casts skip the
        // update.
        SupercellId.sharedServices.profileStore().observe(profileObserver)
        SupercellId.sharedServices.notificationStore().observe(notificationObserver)
        SupercellId.sharedServices.linkedAccountsStore().observe(linkedAccountsObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; without clearing, a recreated view would
        // get the old references back from the cache.
        clearFindViewByIdCache()
    }

    override fun onDetach() {
        SupercellId.sharedServices.profileStore().removeObserver(profileObserver)
        SupercellId.sharedServices.notificationStore().removeObserver(notificationObserver)
        SupercellId.sharedServices.linkedAccountsStore().removeObserver(linkedAccountsObserver)
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the share entry, which stays blocked from a tap until the fragment resumes,
        // for example on returning from the chooser.
        inviteInProgress = false
        SupercellId.sharedServices.analytics.trackView("Invite Friends")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleKey(findCachedViewById(R.id.toolbar_tabs) as SubPageTabLayout?, "account_invite_friends_title")
        // The name may arrive after this view is gone; the callback reaches the fragment only
        // through the weak reference and the view cache.
        SupercellId.sharedServices.gameNames.gameLocalizedName(GameNameCallback(WeakReference(this)))
        val myCodeInfoButton = findCachedViewById(R.id.my_code_info_button) as ImageButton?
        if (myCodeInfoButton != null) {
            myCodeInfoButton.setOnClickListener { button ->
                SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "My QR code info")
                val mainActivity = getMainActivity(this)
                if (mainActivity != null) {
                    ViewUtils.showInfo(mainActivity, button)
                }
            }
        }
        if (ViewUtils.hasCamera(view.context)) {
            // This cast is non-null, so the layout must contain scan_friends_code.
            val scanFriendsCode = findCachedViewById(R.id.scan_friends_code) as LinearLayout
            scanFriendsCode.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Scan QR code")
                val mainActivity = getMainActivity(this)
                if (mainActivity != null) {
                    mainActivity.push(ScanCodeFragment.BackStackEntry(), null)
                }
            }
        } else {
            val scanFriendsCode = findCachedViewById(R.id.scan_friends_code) as LinearLayout
            // Without a camera the scan entry is removed from the layout.
            scanFriendsCode.visibility = View.GONE
        }
        val shareInvite = findCachedViewById(R.id.share_invite) as LinearLayout
        shareInvite.setOnClickListener {
            // Further taps are ignored until onResume clears the flag.
            if (inviteInProgress) {
                return@setOnClickListener
            }
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Share invite")
            val profileState = SupercellId.sharedServices.profileStore().value
            if (profileState != null) {
                val profile = profileState.profile
                if (profile != null) {
                    val universalLink = profile.universalLink
                    if (universalLink != null) {
                        inviteInProgress = true
                        val mainActivity = getMainActivity(this)
                        if (mainActivity != null) {
                            val componentName = mainActivity.componentName
                            // Builds a plain-text SEND intent by hand, putting the calling package
                            // and activity under both the androidx and the support-library extra
                            // keys.
                            val intent = Intent().setAction("android.intent.action.SEND")
                            intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", mainActivity.packageName)
                            intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", mainActivity.packageName)
                            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
                            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
                            // Asks the system to open the share target as its own document in
                            // recents rather than inside this task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                            intent.type = "text/plain"
                            // Chooser title; if the key has no localization, an empty title is
                            // used.
                            var localize = SupercellId.sharedServices.localizer.localize("account_invite_friends_share_title")
                            if (localize == null) {
                                localize = ""
                            }
                            intent.putExtra("android.intent.extra.TEXT", universalLink)
                            if ("android.intent.action.SEND_MULTIPLE" == intent.action) {
                                intent.setAction("android.intent.action.SEND")
                                intent.removeExtra("android.intent.extra.STREAM")
                            }
                            // Shows the system picker so the user chooses the app that receives
                            // the link.
                            mainActivity.startActivity(Intent.createChooser(intent, localize))
                        }
                    }
                }
            }
        }
        // When the feature is off the in-game entry is removed from the layout instead of wired.
        if (SupercellId.isIngameFriendsEnabled()) {
            val inviteIngameFriends = findCachedViewById(R.id.invite_ingame_friends) as ConstraintLayout
            inviteIngameFriends.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Invite in-game friends")
                val mainActivity = getMainActivity(this)
                if (mainActivity != null) {
                    mainActivity.push(IngameFriendsFragment.BackStackEntry(), null)
                }
            }
        } else {
            val inviteIngameFriends = findCachedViewById(R.id.invite_ingame_friends) as ConstraintLayout
            inviteIngameFriends.visibility = View.GONE
        }
        // Runs the observers once with the stores' current values so the QR code and badge are
        // filled in right after the view is built.
        profileObserver(SupercellId.sharedServices.profileStore().value)
        linkedAccountsObserver(SupercellId.sharedServices.linkedAccountsStore().value)
    }

    /**
     * The passed state only gates the update; the count always comes from shared services.
     * Example: a count of 3 shows the badge with "3", a count of 0 hides it.
     */
    private fun updateIngameFriendsBadge(profileState: ProfileState?) {
        if (profileState != null && isAdded) {
            val count = SupercellId.sharedServices.ingameFriendsNotificationCount()
            val badge = findCachedViewById(R.id.invite_ingame_friends_notification) as TextView?
            if (badge != null) {
                // The badge is hidden at zero, but its text is still set.
                badge.visibility = if (count > 0) View.VISIBLE else View.GONE
                badge.text = count.toString()
            }
        }
    }

    /**
     * Returns the cached view or searches the root view and caches the result. A null result is
     * stored too, but reads back as missing, so an absent id is searched again on every call. With
     * no view, it returns null and leaves the cache untouched.
     */
    fun findCachedViewById(id: Int): View? {
        if (findViewCache == null) {
            findViewCache = HashMap()
        }
        var view = findViewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            findViewCache!![id] = view
        }
        return view
    }

    fun clearFindViewByIdCache() {
        findViewCache?.clear()
    }

    /**
     * Back stack entry with no state: writeToParcel writes nothing and CREATOR builds a fresh
     * entry, so restoring needs no data.
     */
    class BackStackEntry : BackStack.Entry() {

        override val fragmentClass: Class<out BaseFragment> = InviteFriendsFragment::class.java

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Uses HeadLoggedInLandscapeFragment when isInviteOrAddFriends holds, HeadLoggedInNarrowFragment on small
         * screens, and otherwise HeadFragment.
         */
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (isInviteOrAddFriends(mainActivity)) {
                HeadLoggedInLandscapeFragment::class.java
            } else if (mainActivity.resources.getBoolean(R.bool.isSmallScreen)) {
                HeadLoggedInNarrowFragment::class.java
            } else {
                HeadFragment::class.java
            }
        }

        /**
         * The enter offset always comes from the landscape head's tab offset, whatever the screen
         * size.
         */
        override fun getEnterOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int): Int {
            return HeadLoggedInLandscapeFragment.computeTabOffset(marginStart, marginEnd, contentHeight)
        }

        override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int): Int {
            // Example: if dpToPx(64) gives 128.0 and marginEnd is 24, a small screen yields 152;
            // marginStart and contentHeight are not used.
            val isSmallScreen = mainActivity.resources.getBoolean(R.bool.isSmallScreen)
            // marginEnd plus 64dp in pixels on small screens, otherwise plus 150dp.
            return (if (isSmallScreen) roundFloatToInt(dpToPx(64)) else roundFloatToInt(dpToPx(150))) + marginEnd
        }

        override fun getSlideOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int): Int {
            // The slide distance is the landscape head's tab width for the same margins and
            // height.
            return HeadLoggedInLandscapeFragment.computeTabWidth(marginStart, marginEnd, contentHeight)
        }

        override fun getNavigationFragmentClass(mainActivity: MainActivity): Class<out AnimatedFragment> {
            // Same test as the head choice: the wide logged-in navigation pairs with
            // HeadLoggedInLandscapeFragment.
            return if (isInviteOrAddFriends(mainActivity)) {
                HeadLoggedInWideFragment::class.java
            } else {
                HeadLoggedOutFragment::class.java
            }
        }

        /**
         * Makes the screen enter with a slide, using the offsets computed above.
         */
        override fun isSlideTransition(): Boolean = true

        /**
         * Not navigable in exactly the case that picks the landscape head and wide navigation.
         */
        override fun isNavigable(mainActivity: MainActivity): Boolean =
            !isInviteOrAddFriends(mainActivity)

        override fun describeContents(): Int = 0

        override fun hasCustomBack(): Boolean = true

        /**
         * Writes nothing, which matches createFromParcel reading nothing.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }
}
