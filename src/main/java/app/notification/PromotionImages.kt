/*
 * Function objects used while preparing promotions: a failure logger, a mapper from a loaded image
 * back to its promotion, and a friends-load fallback.
 */
package app.notification

import android.util.Log
import app.enummap.Donations

/** A promotion's image, fetched from its URL. */
class ImageUrlSource(val url: String)

/**
 * Logs at warning level with the exception attached; nothing is rethrown, so the failure ends
 * here.
 */
object ImageLoadFailureLogger : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        Log.w("NotificationQueue", "promotion image not loaded", error)
    }
}

/** Once its image is loaded, the promotion is shown. */
class PromotionOnImageLoaded(private val promotion: Donations.DelayedNotification.PromotionData) : (Any?) -> Donations.DelayedNotification {
    override fun invoke(image: Any?) = promotion
}

/** When the friends can't be loaded, the in-game friends decide, as when not connected. */
object FriendsCheckFallback : (Exception) -> Boolean {
    override fun invoke(error: Exception) = com.sellerex.id.SupercellId.ingameFriends.isNotEmpty()
}
