/*
 * Lets the player pick friends from the account and invite all picked ones to play at once, then
 * reports the outcome to the game and dismisses the UI. The picks live in an insertion-ordered set
 * that each row's button toggles. The invite button posts the picked scids together with the type
 * from the back-stack entry. The backend's list of invited scids goes through InviteResultHandler,
 * and a failure goes through InviteFailureHandler. Both call mergeProfiles, which splits the picks
 * into invited and failed and clears them, and then tell reports each non-empty group.
 */
package com.sellerex.id.ui.ingame.invite

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.notification.MainThread.runOnMainThread
import app.notification.Outcome
import app.notification.subscribe
import app.notification.successUi
import app.notification.then
import app.util.getBackStackEntry
import app.util.setTextKey
import com.sellerex.id.IdFriend
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity

/** Invite to play: friends to pick, then one invite; the game is told who was invited and who failed. */
class IngameInviteToPlayFragment : BaseFragment() {
    override val backButton: View? get() = view?.findViewById(R.id.toolbar_back_button)
    /**
     * Insertion order keeps the scids in the order picked, and being a set, a friend cannot be
     * picked twice.
     */
    private val picked = LinkedHashSet<IdFriend>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ingame_friends, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.ingame_friends_list)
        // the account's friends, loaded now (after a login the game may not have asked for them), above the invite button
        SupercellId.sharedServices.friends().loadFriends().successUi { state ->
            for (friend in state.friendEntries) {
                val row = layoutInflater.inflate(R.layout.list_item_ingame_friend, list, false)
                row.findViewById<TextView>(R.id.ingame_friend_name).text = friend.name
                val button = row.findViewById<Button>(R.id.ingame_friend_button)
                button.text = "+"
                button.setOnClickListener {
                    // remove returns true only when the friend was picked, so tapping a picked
                    // friend unpicks it and shows "+"; otherwise the friend is added and shows the
                    // check mark.
                    button.text = if (picked.remove(friend)) "+" else { picked.add(friend); "✓" }
                }
                // Inserted before the last child so the invite button, added at the end of the
                // list below, stays under the rows.
                list.addView(row, list.childCount - 1)
            }
        }
        val invite = Button(requireContext())
        invite.setTextKey("account_ingame_invite_to_play_btn")
        // An empty pick does nothing; the list is copied so later toggles do not change what the
        // handlers receive.
        invite.setOnClickListener { if (picked.isNotEmpty()) invite(picked.toList()) }
        list.addView(invite)
    }

    private fun invite(profiles: List<IdFriend>) {
        val type = (getBackStackEntry() as BackStackEntry).type
        val api = SupercellId.sharedServices.apiClient
        // The scids are joined with commas, so picks with scids a and b send "a,b"; the response's
        // "invited" array becomes a list of strings.
        val request = api.post("/api/social/v1/friends.inviteToPlay", mapOf("scids" to profiles.joinToString(",") { it.supercellId }, "type" to type))
            .then(api::handleResponseData).then { data -> data.getJSONArray("invited").let { a -> List(a.length()) { a.getString(it) } } }
        // Both paths end in tell with a Success holding (invited, failed); on failure every pick
        // counts as failed, because mergeProfiles then gets an empty list.
        subscribe(request, { tell(InviteResultHandler(this, profiles)(it)) }, { tell(InviteFailureHandler(this, profiles)(it)) }, null)
    }

    private fun tell(outcome: Any?) {
        // Expects a Success carrying a Pair, which both handlers always return.
        val (invited, failed) = (outcome as Outcome.Success<*>).value as Pair<*, *>
        invited as List<IdFriend>; failed as List<IdFriend>
        if (invited.isNotEmpty()) SupercellId.invitedToPlay(invited.map { it.supercellId }.toTypedArray())
        if (failed.isNotEmpty()) SupercellId.inviteToPlayFailed(failed.map { it.supercellId }.toTypedArray())
        // Dismissal runs on the main thread whichever thread delivered the result.
        runOnMainThread { SupercellId.dismiss() }
    }

    class BackStackEntry(val type: String) : BackStack.Entry() {
        override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) =
            getDefaultOffset(mainActivity, contentHeight, marginStart, marginEnd)
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = app.dialog.HeadNoneFragment::class.java
        override fun getBodyFragmentClass(): Class<out BaseFragment> = IngameInviteToPlayFragment::class.java
        override fun describeContents() = 0
        /**
         * Only type is parcelled; createFromParcel reads it back and requires it to be non-null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(type)

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }

    companion object {
        /** The picked profiles split by the scids that the backend invited: (invited, failed). */
        @JvmStatic
        fun mergeProfiles(owner: IngameInviteToPlayFragment, profiles: List<*>, list: List<Any?>): Pair<List<IdFriend>, List<IdFriend>> =
            profiles.filterIsInstance<IdFriend>().partition { it.supercellId in list }.also { owner.picked.clear() }
    }
}
