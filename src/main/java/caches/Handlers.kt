/*
 * Small callbacks for friends, shop items and cache clearing. A friends load is reported to a
 * listener only when the friends service says it changed, is stored on that service, or is turned
 * into an array. A claim forces a fresh shop load, and a completed claim puts its item. The cache
 * helpers delete the images and data folders under the app's cache directory, with their contents.
 */
package caches

import android.content.Context
import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import java.io.File
import services.ShopItems

fun interface FriendsChangeListener {
    fun onFriendsChanged()
}

/** Tells the listener when the friends differ from those loaded before. */
class FriendsChangeNotifier(private val listener: FriendsChangeListener) : (List<IdFriend>) -> Unit {
    override fun invoke(friends: List<IdFriend>) {
        // The friends service alone decides what counts as a change, and the listener hears
        // nothing when it returns false.
        if (SupercellId.sharedServices.friendsService.changed(friends)) {
            listener.onFriendsChanged()
        }
    }
}

/** Keeps the loaded friends. */
object ProfileInfoHandler : (List<IdFriend>) -> Unit {
    override fun invoke(friends: List<IdFriend>) {
        SupercellId.sharedServices.friendsService.friends = friends
    }
}

/** The friends as the game takes them. */
object FriendsMapper : (List<IdFriend>) -> Array<IdFriend> {
    override fun invoke(friends: List<IdFriend>) = friends.toTypedArray()
}

/** A claim changed the items: they are loaded again. */
class ClaimedItemsHandler(private val shopItems: ShopItems) : (String) -> Unit {
    override fun invoke(claimToken: String) {
        // force makes the shop load again even if items are already held.
        shopItems.load(force = true)
    }
}

class CompletedClaimHandler(private val shopItems: ShopItems, private val claimToken: String) : (IdShopItem) -> Unit {
    override fun invoke(item: IdShopItem) = shopItems.put(item)
}

/** Images loaded by app.dispatch.ImageLoader. */
fun clearImageCache(context: Context) {
    File(context.cacheDir, "images").deleteRecursively()
}

/** Assets and other downloaded data. */
fun clearDataCache(context: Context) {
    File(context.cacheDir, "data").deleteRecursively()
}
