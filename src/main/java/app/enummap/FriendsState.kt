/*
 * Holds the loaded friend lists; requests and pendingRequests are both the same pending list under
 * two names.
 */
package app.enummap

import com.sellerex.id.IdFriend

/** The account's friends as loaded: friends, pending requests, and the friends' game accounts. */
class FriendsState(val friendEntries: List<IdFriend>, val pendingEntries: List<IdFriend>, val appFriendEntries: List<AppFriend>) {
    class AppFriend(val app: String, val account: String)
    val requests: List<IdFriend> get() = pendingEntries
    val pendingRequests: List<IdFriend> get() = pendingEntries
}
