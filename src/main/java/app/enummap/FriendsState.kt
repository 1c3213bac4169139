package app.enummap

import com.sellerex.id.IdFriend

/** The account's friends and the friend requests it received, as the backend holds them. */
class FriendsState(val friends: List<IdFriend>, val requests: List<IdFriend>) {
    val pendingRequests: List<IdFriend> get() = requests
}
