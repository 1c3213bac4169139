package app.service

import api.AccountClient
import app.enummap.FriendsProfile
import app.notification.MainThread.runOnMainThread
import app.notification.success
import app.notification.then
import com.sellerex.id.model.IdRelationshipStatus
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import services.Friends

/**
 * Friend requests of the current account: sends, accepts and declines them, and tells the
 * listeners (screens showing relationships) each change on the main thread. A change of friends
 * goes to the game's friends listener too, as requestFriends set it.
 */
class FriendsService(private val api: AccountClient, private val friends: Friends) {
    interface Listener {
        fun updateRelationship(scid: String, relationship: IdRelationshipStatus)
        fun onProfileUpdated(friendsProfile: FriendsProfile)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** A request to the player with that scid, or else with that tag. */
    fun sendFriendRequest(scid: String?, tag: String?): Deferred<JSONObject> =
        post("/api/social/v1/friends.sendRequest", listOfNotNull(scid?.let { "scid" to it }, tag?.let { "tag" to it }).toMap())
            .success { reply -> reply.getJSONObject("data").optString("scid").takeIf { it.isNotEmpty() }?.let { updateRelationship(it, IdRelationshipStatus.Acquaintance.RequestSent(Date())) } }

    fun acceptFriendRequest(scid: String): Deferred<JSONObject> = post("/api/social/v1/friends.acceptRequest", mapOf("scid" to scid))
        .success { updateRelationship(scid, IdRelationshipStatus.Acquaintance.Friends(Date())) }

    fun declineFriendRequest(scid: String): Deferred<JSONObject> = post("/api/social/v1/friends.declineRequest", mapOf("scid" to scid))
        .success { updateRelationship(scid, IdRelationshipStatus.Strangers) }

    private fun post(path: String, params: Map<String, String>) = api.post(path, params).then(api::handleResponse)

    fun updateRelationship(scid: String, relationship: IdRelationshipStatus) {
        runOnMainThread { listeners.forEach { it.updateRelationship(scid, relationship) } }
        friends.changeListener?.onFriendsChanged()
    }

    fun updateProfile(friendsProfile: FriendsProfile) {
        runOnMainThread { listeners.forEach { it.onProfileUpdated(friendsProfile) } }
    }
}
