/*
 * Shows the game's own friend list, one row each. Only players who have an account and are not yet
 * the account's friends get an add-friend button. The set of existing friend scids is read once,
 * when the view is created, so the rows do not change when the friends list changes. A tap
 * disables the button and sends a request. Success relabels the button as sent and leaves it
 * disabled; failure re-enables it and shows the error.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.notification.failUi
import app.notification.successUi
import app.util.getMainActivity
import app.util.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity

/** The game's friends (getIngameFriends): each with an account can be added as a friend. */
class IngameFriendsFragment : BaseFragment() {
    override val backButton: View? get() = view?.findViewById(R.id.toolbar_back_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ingame_friends, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.ingame_friends_list)
        // A set of scids for quick membership checks; a null friends list counts as no friends.
        val friends = SupercellId.sharedServices.friends().friends.orEmpty().map { it.supercellId }.toSet()
        for (friend in SupercellId.ingameFriends) {
            val row = layoutInflater.inflate(R.layout.list_item_ingame_friend, list, false)
            // Uses the app account when the game gives no username.
            row.findViewById<TextView>(R.id.ingame_friend_name).text = friend.username ?: friend.appAccount
            val button = row.findViewById<Button>(R.id.ingame_friend_button)
            val scid = friend.supercellId
            // With no scid there is no account to send a request to, and an existing friend needs
            // none, so both cases hide the button entirely.
            if (scid == null || scid in friends) {
                button.visibility = View.GONE
            } else {
                button.setTextKey("account_friend_profile_add_friend_btn")
                button.setOnClickListener {
                    button.isEnabled = false
                    SupercellId.sharedServices.friendsService().sendFriendRequest(scid, null)
                        .successUi { button.setTextKey("account_friend_profile_friend_status_invite_sent") }
                        .failUi { button.isEnabled = true; getMainActivity()?.showError(it, null) }
                }
            }
            list.addView(row)
        }
    }

    class BackStackEntry : BackStack.Entry() {
        override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) =
            getDefaultOffset(mainActivity, contentHeight, marginStart, marginEnd)
        override fun isSlideTransition() = true
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = app.dialog.HeadNoneFragment::class.java
        override fun getBodyFragmentClass(): Class<out BaseFragment> = IngameFriendsFragment::class.java
        override fun describeContents() = 0
        /**
         * Nothing to parcel, so createFromParcel builds a fresh entry.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry()
            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }
}
