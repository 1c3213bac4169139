/*
 * A single shared list row for adding a friend.
 */
package app.friend

import app.notification.ListItem
import com.sellerex.id.R

object FriendAddListItem : ListItem {
    override val layoutRes: Int = R.layout.fragment_profile_list_item_friend_add
    override fun equals(other: ListItem): Boolean {
        // True only when other is this same object.
        return other == this
    }

    override fun sameContent(other: ListItem): Boolean = true

}
