package app.service

import api.BaseApiClient
import app.enummap.AvatarImage
import app.enummap.DonationResult
import app.enummap.FriendsState
import app.notification.Outcome
import app.notification.then
import caches.FriendsChangeListener
import client.ProfileInfoParser
import client.ProfileInfoTransform
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.NormalizedError
import services.Store
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred

/**
 * The current account's friends as last loaded, and who is told when a later load differs
 * (changeListener) or when the server tells of a changed relationship (listeners). Kept for
 * `lifetime` seconds. As a Store, the friends with the received requests that the window shows.
 */
class FriendsService(private val api: BaseApiClient, loader: () -> Unit = {}) : Store<Outcome<FriendsState, NormalizedError>>(loader) {
    var lifetime: Long = 0
    var changeListener: FriendsChangeListener? = null
    var friends: List<IdFriend>? = null
    var state: FriendsState? = null
    private var lastSeen: List<IdFriend>? = null
    val listeners = CopyOnWriteArrayList<Listener>()
    var inviteService: InviteServiceClient? = null

    interface Listener {
        fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus)
        fun onProfileUpdated(profile: DonationResult)
    }

    /** What the server told of another account. */
    sealed class Command {
        class AddFriend(val scid: String) : Command()
        class Forget(val scid: String) : Command()
        class RequestReceived(val scid: String, val name: String?, val image: AvatarImage) : Command()
    }

    /** True when the list differs from the one seen before it (not on the first). */
    @Synchronized
    fun changed(list: List<IdFriend>): Boolean {
        val changed = lastSeen != null && lastSeen != list
        lastSeen = list
        return changed
    }

    /**
     * A forgotten account leaves the friends list; a new friend makes the next load the first.
     * Either way the game is told that its friends changed. A request received changes no list.
     */
    fun send(command: Command) {
        synchronized(this) {
            when (command) {
                is Command.AddFriend -> lastSeen = null
                is Command.Forget -> {
                    friends = friends?.filter { it.supercellId != command.scid }
                    lastSeen = lastSeen?.filter { it.supercellId != command.scid }
                }
                is Command.RequestReceived -> return
            }
        }
        changeListener?.onFriendsChanged()
    }

    /** Tells the listeners where the accounts now stand with the current one. */
    fun update(scids: List<String>, relationship: IdRelationshipStatus) {
        for (scid in scids) {
            listeners.forEach { it.onRelationshipChanged(scid, relationship) }
        }
    }

    fun loadFriends(): Deferred<FriendsState> =
        api.post("/api/social/v1/profile.info").then(ProfileInfoTransform(api)).then(ProfileInfoParser)
            .then { FriendsState(it, emptyList(), emptyList()).also { state = it } }

    @Synchronized
    fun clear() {
        friends = null
        lastSeen = null
        set(null)
    }
}
