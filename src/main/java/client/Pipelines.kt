/*
 * Steps that turn a backend JSON reply into results. A transform checks the reply and takes its
 * data through the API client. A parser then builds an item or a friend list from that data, and
 * ClaimTokenMapper takes a claim's token from an item.
 */
package client

import api.BaseApiClient
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import org.json.JSONObject

/** The reply's "data" once its "ok" is checked (a false "ok" fails with the server's error key). */
open class ResponseData(private val api: BaseApiClient) : (JSONObject) -> JSONObject {
    override fun invoke(reply: JSONObject): JSONObject = api.handleResponseData(reply)
}

class ClaimItemsTransform(api: BaseApiClient) : ResponseData(api)

class CompleteClaimTransform(api: BaseApiClient) : ResponseData(api)

class ProfileInfoTransform(api: BaseApiClient) : ResponseData(api)

/** The claimed item: {"item": {...}}. */
object ClaimItemsParser : (JSONObject) -> IdShopItem {
    /**
     * getJSONObject throws JSONException when "item" is missing or is not an object.
     */
    override fun invoke(data: JSONObject) = IdShopItem(data.getJSONObject("item"))
}

/** The token of a claim in progress, which the game completes the claim with. */
object ClaimTokenMapper : (IdShopItem) -> String {
    /**
     * Only a ClaimInProgress status yields a token; any other status throws, naming the item's id.
     */
    override fun invoke(item: IdShopItem): String =
        (item.status as? IdShopItemStatus.ClaimInProgress)?.claimToken ?: throw IllegalStateException("item ${item.id} not claimed")
}

/** The item whose claim was completed: {"item": {...}}. */
object CompleteClaimParser : (JSONObject) -> IdShopItem {
    override fun invoke(data: JSONObject) = IdShopItem(data.getJSONObject("item"))
}

/** The friends of the profile info: {"friends": [{scid, name, avatarImage, imageURL}]}. */
object ProfileInfoParser : (JSONObject) -> List<IdFriend> {
    override fun invoke(data: JSONObject): List<IdFriend> {
        // A missing or non-array "friends" gives an empty list. Entries that aren't objects are
        // skipped, so [obj, 5, obj] gives two friends.
        val friends = data.optJSONArray("friends") ?: return emptyList()
        return (0 until friends.length()).mapNotNull { friends.optJSONObject(it)?.let(IdFriend::fromJsonObject) }
    }
}
