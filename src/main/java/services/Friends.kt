package services

import app.enummap.FriendsState
import app.notification.Outcome
import caches.FriendsChangeListener
import com.sellerex.id.IdFriend
import com.sellerex.id.util.NormalizedError

/**
 * The current account's friends as last loaded, and who is told when a later load differs
 * (changeListener). Kept for `lifetime` seconds. As a Store, the friends with the received
 * requests that the window shows.
 */
class Friends(loader: () -> Unit = {}) : Store<Outcome<FriendsState, NormalizedError>>(loader) {
    var lifetime: Long = 0
    var changeListener: FriendsChangeListener? = null
    var friends: List<IdFriend>? = null
    private var lastSeen: List<IdFriend>? = null

    /** True when the list differs from the one seen before it (not on the first). */
    @Synchronized
    fun changed(list: List<IdFriend>): Boolean {
        val changed = lastSeen != null && lastSeen != list
        lastSeen = list
        return changed
    }

    @Synchronized
    fun clear() {
        friends = null
        lastSeen = null
        set(null)
    }
}
