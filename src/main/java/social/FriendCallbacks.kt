/*
 * Callbacks that, after a successful friend call, mark the other player as a stranger in the
 * friends service.
 */
package social

import app.service.FriendsService
import com.sellerex.id.model.IdRelationshipStatus
import org.json.JSONObject

/** A cancelled request: the other player is a stranger again. */
class CancelRequestCallback(private val friendsService: FriendsService, private val scid: String) : (JSONObject) -> Unit {
    /**
     * The reply is ignored; only the stored ID drives the update.
     */
    override fun invoke(reply: JSONObject) = friendsService.updateRelationship(scid, IdRelationshipStatus.Strangers)
}

/** A removed friend: a stranger again. */
class RemoveFriendCallback(private val friendsService: FriendsService, private val scid: String) : (JSONObject) -> Unit {
    override fun invoke(reply: JSONObject) = friendsService.updateRelationship(scid, IdRelationshipStatus.Strangers)
}
