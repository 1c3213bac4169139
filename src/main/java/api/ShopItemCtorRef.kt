package api

import com.sellerex.id.model.IdShopItem
import org.json.JSONObject

/**
 * Builds an IdShopItem from a JSON object through its constructor.
 */
private val ShopItemCtorRef: (JSONObject) -> IdShopItem = ::IdShopItem
