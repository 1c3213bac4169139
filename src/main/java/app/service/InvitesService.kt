/*
 * Routes shop-item commands: an accept or acknowledge forces a reload, and received items are
 * stored one by one, each followed by a status callback.
 */
package app.service

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import java.util.concurrent.CopyOnWriteArrayList
import services.ShopItems

/**
 * The shop items that others give or take, as the server tells of them: each one is put into the
 * items (which tells the game) and its status is told to the listeners.
 */
class InvitesService(private val shopItems: ShopItems) {
    val listeners = CopyOnWriteArrayList<Listener>()

    interface Listener {
        fun onStatusChanged(id: String, status: IdShopItemStatus)
    }

    sealed class Command {
        /** A donation of mine was answered: the items are loaded again. */
        class Accept(val id: String) : Command()
        class Acknowledge(val id: String) : Command()
        class ShopItemReceived(val item: IdShopItem) : Command()
        class ShopItemsReceived(val items: List<IdShopItem>) : Command()
    }

    fun send(command: Command) {
        val items = when (command) {
            is Command.Accept, is Command.Acknowledge -> {
                shopItems.load(force = true)
                return
            }
            is Command.ShopItemReceived -> listOf(command.item)
            is Command.ShopItemsReceived -> command.items
        }
        for (item in items) {
            shopItems.put(item)
            // Listeners hear of each item right after it is stored, on the caller's thread; an
            // empty list does nothing.
            listeners.forEach { it.onStatusChanged(item.id, item.status) }
        }
    }
}
