/*
 * Helpers for notification banners: font and button styling delegates, a span that forces a
 * typeface, a name lookup in the friends list, and a cache of banner images. The cache keeps one
 * Deferred per non-empty URL, so every caller waiting on the same URL shares one load.
 */
package app.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.View
import android.widget.TextView
import app.dispatch.ImageLoader
import app.util.ButtonStyler
import app.util.setFont
import com.sellerex.id.SupercellId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred

/** One of the SDK's fonts on a text (app.util.setFont). */
object TextFontStyler {
    fun applyFont(view: TextView, fontRes: Int) = view.setFont(fontRes)

    fun style(view: TextView, fontRes: Int) = view.setFont(fontRes)
}

fun TextView.applyFont(fontRes: Int) = setFont(fontRes)

fun View.applyStyle(cid: Int, analyticsId: Int) = ButtonStyler.style(this, cid, analyticsId)

/** Draws its text in the given typeface (TypefaceSpan takes one only from API 28). */
class BoldTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    // Setting the typeface for both measuring and drawing keeps text widths matched to what is
    // drawn.
    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        paint.typeface = typeface
    }
}

/** A sender's name when the server sent none. */
object DonationNames {
    /** The friend's name as last loaded, if the account is a friend. */
    fun nameFor(scid: String): String? = SupercellId.sharedServices.friendsService.friends?.firstOrNull { it.supercellId == scid }?.name

    /** The name as known, else the account's id. */
    fun fromScid(scid: String): String = nameFor(scid) ?: scid
}

/** The banners' remote images by URL, each loaded once. */
object ImageSourceResolver {
    /**
     * Nothing here removes an entry, so a URL whose image decoded to null keeps giving that
     * result.
     */
    private val images = ConcurrentHashMap<String, Deferred<Bitmap?>>()

    /** Starts loading an image that a banner is about to show. */
    fun register(key: String) {
        cached(key)
    }

    /**
     * With cache, source.url is looked up in the cache first, and url is decoded uncached only
     * when source.url is empty. Without cache, source.url is decoded fresh and never stored.
     */
    fun load(url: String, cache: Boolean, source: ImageUrlSource): Deferred<Bitmap?> =
        if (cache) cached(source.url) ?: decode(url) else decode(source.url)

    /** The image at the URL (failing when it isn't one); null for no URL. */
    fun resolve(url: String?): Deferred<Bitmap>? = cached(url)?.then { it ?: throw IllegalArgumentException("not an image: $url") }

    /**
     * A null or empty URL gives null and starts no load.
     */
    private fun cached(url: String?): Deferred<Bitmap?>? = url?.takeIf { it.isNotEmpty() }?.let { images.getOrPut(it) { decode(it) } }

    /**
     * decodeByteArray gives null for bytes it cannot read, and resolve turns that null into an
     * IllegalArgumentException.
     */
    private fun decode(url: String): Deferred<Bitmap?> = ImageLoader.load(url).then { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
