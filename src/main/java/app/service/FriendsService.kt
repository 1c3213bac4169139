/*
 * Keeps the friends list and the last loaded state, and passes relationship and profile changes
 * on. Loads run through the account client and two transforms into FriendsState. Send, accept and
 * decline post to the social API and, on success, updateRelationship notifies the listeners on the
 * main thread and tells changeListener. changed, send and clear update friends and lastSeen under
 * the object's lock; changeListener is always called outside it.
 */
package app.service

import api.AccountClient
import app.enummap.AvatarImage
import app.enummap.RelationshipUpdate
import app.enummap.FriendsProfile
import app.enummap.FriendsState
import app.notification.MainThread.runOnMainThread
import app.notification.Outcome
import app.notification.success
import app.notification.then
import caches.FriendsChangeListener
import client.ProfileInfoParser
import client.ProfileInfoTransform
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.NormalizedError
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import services.Store

/**
 * The current account's friends as last loaded, and who is told when a later load differs
 * (changeListener) or when the server tells of a changed relationship (listeners). Kept for
 * `lifetime` seconds. As a Store, the friends with the received requests that the window shows. Sends,
 * accepts and declines friend requests, and tells the listeners (screens showing relationships) each change
 * on the main thread.
 */
class FriendsService(private val api: AccountClient, loader: () -> Unit = {}) : Store<Outcome<FriendsState, NormalizedError>>(loader) {
    var lifetime: Long = 0
    var changeListener: FriendsChangeListener? = null
    var friends: List<IdFriend>? = null
    var state: FriendsState? = null
    private var lastSeen: List<IdFriend>? = null
    val listeners = CopyOnWriteArrayList<Listener>()
    var inviteService: InviteServiceClient? = null

    /** The queue's names and the screens' names of the same two events; each listener takes the ones it has. */
    interface Listener {
        fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus) {}
        /**
         * Forwards to onRelationshipChanged, so a listener that overrides only that method still
         * hears updateRelationship calls.
         */
        fun updateRelationship(scid: String, relationship: IdRelationshipStatus) = onRelationshipChanged(scid, relationship)
        fun onProfileUpdated(profile: RelationshipUpdate) {}
        fun onProfileUpdated(friendsProfile: FriendsProfile) {}
    }

    fun addListener(listener: Listener) {
        // Duplicates are skipped; the copy-on-write list lets listeners be added or removed while
        // others are being notified.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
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
        // Example: the first call returns false and records the list; a later call returns false
        // for an equal list and true for a different one.
        val changed = lastSeen != null && lastSeen != list
        lastSeen = list
        return changed
    }

    /**
     * A forgotten account leaves the friends list; a new friend makes the next load the first.
     * Either way the game is told that its friends changed. A request received changes no list.
     */
    fun send(command: Command) {
        // RequestReceived returns inside the lock, so changeListener isn't called for it; the
        // other commands notify only after the lock is released.
        synchronized(this) {
            when (command) {
                is Command.AddFriend -> lastSeen = null
                is Command.Forget -> {
                    // Dropping the account from both lists keeps a later load without it from
                    // counting as a change.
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
            // Calls the listeners on the caller's thread, unlike updateRelationship, which posts
            // to the main thread.
            listeners.forEach { it.updateRelationship(scid, relationship) }
        }
    }

    // Stores the parsed result in state as a side effect, with both further lists empty; friends
    // is not set here.
    fun loadFriends(): Deferred<FriendsState> =
        api.post("/api/social/v1/profile.info").then(ProfileInfoTransform(api)).then(ProfileInfoParser)
            .then { FriendsState(it, emptyList(), emptyList()).also { state = it } }

    /** A request to the player with that scid, or else with that tag. */
    fun sendFriendRequest(scid: String?, tag: String?): Deferred<JSONObject> =
        post("/api/social/v1/friends.sendRequest", listOfNotNull(scid?.let { "scid" to it }, tag?.let { "tag" to it }).toMap())
            .success { reply -> reply.getJSONObject("data").optString("scid").takeIf { it.isNotEmpty() }?.let { updateRelationship(it, IdRelationshipStatus.Acquaintance.RequestSent(Date())) } }

    fun acceptFriendRequest(scid: String): Deferred<JSONObject> = post("/api/social/v2/friends.acceptRequest", mapOf("scid" to scid))
        .success { updateRelationship(scid, IdRelationshipStatus.Acquaintance.Friends(Date())) }

    fun declineFriendRequest(scid: String): Deferred<JSONObject> = post("/api/social/v2/friends.rejectRequest", mapOf("scid" to scid))
        .success { updateRelationship(scid, IdRelationshipStatus.Strangers) }

    // All three request methods chain api.handleResponse onto their post.
    private fun post(path: String, params: Map<String, String>) = api.post(path, params).then(api::handleResponse)

    fun updateRelationship(scid: String, relationship: IdRelationshipStatus) {
        // changeListener runs on the current thread, possibly before the posted listener calls
        // have run.
        runOnMainThread { listeners.forEach { it.updateRelationship(scid, relationship) } }
        changeListener?.onFriendsChanged()
    }

    fun updateProfile(friendsProfile: FriendsProfile) {
        runOnMainThread { listeners.forEach { it.onProfileUpdated(friendsProfile) } }
    }

    @Synchronized
    fun clear() {
        // Afterwards the next changed call counts as the first again, and set(null) clears the
        // store's value.
        friends = null
        lastSeen = null
        set(null)
    }
}
