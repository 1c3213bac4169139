package app.enummap

import com.sellerex.id.model.IdShopItem
import org.json.JSONObject

/** The server's answer to an accepted or rejected donation: the item as it now stands. */
class DonationResult(json: JSONObject) {
    val item = IdShopItem(json.getJSONObject("item"))
}
