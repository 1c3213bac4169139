/*
 * Builds shop item values from a JSON object or from a ProductInfo proto, and turns them into
 * notification keys. The JSON constructor uses the private extension parsers below to read the
 * type, applications and nested status, and any missing required key throws JSONException. The
 * proto constructor hands type and status mapping to the companion fromProto functions. toModel
 * carries a timestamp only when the status is a received donation.
 */
package com.sellerex.id.model

import app.enummap.AvatarImage
import app.enummap.NotificationKey
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.social.ItemStatus
import app.social.ProductInfo
import java.util.Date
import java.util.Locale

private const val ITEM_ID_KEY = "id"
private const val PRODUCT_ID_KEY = "productId"
private const val TYPE_KEY = "type"
private const val APPLICATIONS_KEY = "applications"
private const val STATUS_KEY = "status"

data class IdShopItem(
        val id: String,
        val productId: String,
        val type: IdShopItemType,
        val applications: List<String>,
        val status: IdShopItemStatus,
) {
    /**
     * Throws JSONException when id, productId, type, applications or status is missing or of the
     * wrong kind; status is a nested object that itself holds a status string.
     */
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
            id = jsonObject.getString(ITEM_ID_KEY),
            productId = jsonObject.getString(PRODUCT_ID_KEY),
            type = jsonObject.getString(TYPE_KEY).parseShopItemType(),
            applications = jsonObject.getJSONArray(APPLICATIONS_KEY).parseApplications(),
            status = jsonObject.getJSONObject(STATUS_KEY).parseShopItemStatus(),
    )

    /**
     * id and productId are set to empty strings, and a null status falls back to
     * ItemStatus.DEFAULT_INSTANCE before it is mapped.
     */
    constructor(protoShopItem: ProductInfo) : this(
            id =  "",
            productId =  "",
            type = IdShopItemType.fromProto(protoShopItem.type),
            applications = protoShopItem.applications.toList(),
            status = IdShopItemStatus.fromProto(protoShopItem.status ?: ItemStatus.DEFAULT_INSTANCE),
    )

    /**
     * The timestamp is non-null only for a DonationReceived status; every other status gives a key
     * with a null timestamp.
     */
    fun toModel(): NotificationKey {
        val timestamp = (status as? IdShopItemStatus.DonationReceived)?.timestamp
        return NotificationKey(
                id = id,
                timestamp = timestamp
        )
    }

    enum class IdShopItemType(val value: String) {
        SEASON_PASS("SEASON_PASS"),
        UNKNOWN("");

        companion object {
            /**
             * Any proto product type other than SEASON_PASS, including unrecognised ones, maps to
             * UNKNOWN.
             */
            @JvmStatic
            fun fromProto(value: ProductInfo.ProductType) = when (value) {
                ProductInfo.ProductType.SEASON_PASS -> {
                    SEASON_PASS
                }
                else -> {
                    UNKNOWN
                }
            }
        }
    }
}

/**
 * The match ignores case, so "season_pass" uppercases to "SEASON_PASS" and matches. Any other
 * string gives UNKNOWN. Locale.ENGLISH keeps the uppercasing independent of the device locale.
 */
private fun String.parseShopItemType(): IdShopItem.IdShopItemType =
        if (uppercase(Locale.ENGLISH) == IdShopItem.IdShopItemType.SEASON_PASS.value) {
            IdShopItem.IdShopItemType.SEASON_PASS
        } else {
            IdShopItem.IdShopItemType.UNKNOWN
        }

/**
 * Reads each index in order, and an empty array gives an empty list.
 */
private fun JSONArray.parseApplications(): List<String> = (0 until length()).mapNotNull { index -> getString(index) }

private fun JSONObject.parseShopItemStatus(): IdShopItemStatus {
    // The nested status string is uppercased and passed to valueOf, so "receive_pending" becomes
    // RECEIVE_PENDING. A name outside the five constants throws IllegalArgumentException rather
    // than JSONException.
    return when (IdShopItemStatus.IdShopItemStatusType.valueOf(getString(STATUS_KEY).uppercase(Locale.ENGLISH))) {
        IdShopItemStatus.IdShopItemStatusType.AVAILABLE -> IdShopItemStatus.Available
        IdShopItemStatus.IdShopItemStatusType.RECEIVE_COMPLETE -> IdShopItemStatus.ReceiveComplete
        IdShopItemStatus.IdShopItemStatusType.DONATE_PENDING -> IdShopItemStatus.DonationSent(
                toScid = getString("receiverAccountId")
        )
        // Donator name and avatar fields are optional and become null when they are absent or not
        // strings. donatorAccountId and timestamp are required, and timestamp is read as epoch
        // milliseconds.
        IdShopItemStatus.IdShopItemStatusType.RECEIVE_PENDING -> IdShopItemStatus.DonationReceived(
                fromScid = getString("donatorAccountId"),
                name = opt("donatorProfileName") as? String,
                image = AvatarImage(
                        opt("donatorProfileAvatarImage") as? String,
                        opt("donatorProfileImageURL") as? String,
                ),
                timestamp = Date(getLong("timestamp"))
        )
        IdShopItemStatus.IdShopItemStatusType.CLAIM_IN_PROGRESS -> IdShopItemStatus.ClaimInProgress(
                claimToken = getString("claimToken")
        )
    }
}
