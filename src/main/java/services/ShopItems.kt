/*
 * Caches the current account's shop items with their load time and serves them again until
 * `lifetime` seconds have passed. Every write goes through set(), which also sorts the items by
 * status and hands the result to the game. Available items are counted per product, received
 * donations are listed with their sender, and claims in progress are listed with their claim
 * token. Donation answers update one item in place through put().
 */
package services

import api.BaseApiClient
import client.ClaimItemsParser
import app.notification.success
import app.notification.then
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import kotlinx.coroutines.Deferred

/**
 * The current account's shop items, as last loaded (state), kept for `lifetime` seconds. Each
 * change is told to the game (setShopItems).
 */
class ShopItems(private val api: BaseApiClient) {
    var lifetime: Long = 0
    var state: State? = null
        private set

    class State(val result: Result, val loadedAt: Long)

    class Result(private val items: Inventory?, val error: Exception?) {
        fun value(): Inventory? = items
    }

    class Inventory(val items: List<IdShopItem>) {
        val donations: List<IdShopItem> get() = items.filter { it.status is IdShopItemStatus.DonationReceived }
    }

    /** Loads the items unless those loaded are younger than the lifetime (or force). */
    fun load(force: Boolean = false): Deferred<Inventory> {
        val loaded = state
        val fresh = loaded?.result?.value()
        // With a lifetime of 60, items loaded 30 000 ms ago are returned as they are. A lifetime
        // of 0 or force always fetches again, and so does a state with no items.
        if (!force && fresh != null && System.currentTimeMillis() - loaded.loadedAt < lifetime * 1000) {
            // Returns a deferred that has already completed, so no request is made.
            return kotlinx.coroutines.CompletableDeferred(fresh)
        }
        val request = api.post("/api/inventory/v1/items.list")
            .then(api::handleResponseData)
            .then { data -> Inventory(data.getJSONArray("items").let { a -> (0 until a.length()).map { IdShopItem(a.getJSONObject(it)) } }) }
        // State changes only on success; a failed request leaves the earlier items and load time.
        request.success { set(it.items) }
        return request
    }

    /** An accepted donation joins the inventory, a rejected one leaves the items. */
    fun acceptDonation(item: IdShopItem): Deferred<IdShopItem> = respond("/api/inventory/v1/items.acceptDonation", item, true)

    fun rejectDonation(item: IdShopItem): Deferred<IdShopItem> = respond("/api/inventory/v1/items.rejectDonation", item, false)

    private fun respond(path: String, item: IdShopItem, keep: Boolean): Deferred<IdShopItem> {
        // ClaimItemsParser turns the reply data into the item as it now stands.
        val request = api.post(path, mapOf("id" to item.id)).then(api::handleResponseData).then(ClaimItemsParser)
        // keep true replaces the item with its new form; false removes it.
        request.success { put(it, keep) }
        return request
    }

    /** One item as it now stands, or gone; nothing while no items are loaded. */
    fun put(item: IdShopItem, keep: Boolean = true) {
        // With nothing loaded, the answer is not stored, because no list exists to update.
        val items = state?.result?.value()?.items ?: return
        set(items.filter { it.id != item.id } + listOfNotNull(item.takeIf { keep }))
    }

    fun clear() {
        state = null
    }

    /**
     * Locked so that concurrent callbacks cannot interleave the state write and the notice to the
     * game.
     */
    @Synchronized
    private fun set(items: List<IdShopItem>) {
        // The load time is reset on every set, including a single-item put, so the cache lifetime
        // starts again.
        state = State(Result(Inventory(items), null), System.currentTimeMillis())
        // For example, three available items, two of product A and one of B, give [A with 2, B
        // with 1].
        val inventory = items.filter { it.status == IdShopItemStatus.Available }
            .groupingBy { it.productId }.eachCount().map { (id, count) -> IdShopProduct(id, count) }
        val donations = items.mapNotNull { item ->
            (item.status as? IdShopItemStatus.DonationReceived)?.let {
                // A donation without a sender image gets the empty avatar.
                IdShopDonation(item.id, item.productId, it.fromScid, it.name, it.image ?: app.enummap.AvatarImage.EMPTY)
            }
        }
        val claims = items.mapNotNull { item ->
            (item.status as? IdShopItemStatus.ClaimInProgress)?.let { IdShopClaimInProgress(item.id, item.productId, it.claimToken) }
        }
        SupercellId.setShopItems(inventory, donations, claims)
    }
}
