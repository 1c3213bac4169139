/*
 * Fetches image bytes for a URL, from a disk cache or over HTTPS, on the IO dispatcher and decodes
 * them onto views. It also sets localized, styled and relative-time texts on text views.
 * load(view, image) resolves an avatar to a URL and passes it to load(url). load(url) names the
 * cache file by the MD5 hex of the URL, calls download only on a miss and writes the bytes back
 * afterwards.
 */
package app.dispatch

import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.widget.ImageView
import android.widget.TextView
import app.enummap.AvatarImage
import app.notification.successUi
import app.util.localizedText
import app.util.md5Hex
import app.util.setAssetImage
import com.sellerex.id.util.JsonKey
import com.sellerex.id.SupercellId
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Loads images by URL, through a disk cache (cacheDir/images, emptied by caches.clearImageCache);
 * puts the SDK's asset images and localized texts on views.
 */
object ImageLoader {
    /**
     * Shows a profile picture: its uploaded image, else the configured avatar of its name (remote
     * configuration's "avatars"); nothing for none.
     */
    fun load(view: ImageView, image: AvatarImage?) {
        // This is set before the URL check, so a picture without a URL still gets a description; a
        // null image clears it.
        view.contentDescription = image?.name
        // An uploaded URL wins over the name. A name missing from the avatars object gives
        // optString's empty string, which the next check treats the same as having no URL.
        val url = image?.url ?: image?.name?.let { SupercellId.getRemoteConfiguration().json.optJSONObject(JsonKey.AVATARS.key)?.optString(it) }
        if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
            return
        }
        // Bytes that don't decode give a null bitmap, and the view then keeps whatever it showed
        // before.
        load(url).successUi { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let(view::setImageBitmap) }
    }

    fun loadAvatar(view: ImageView, image: AvatarImage?) = load(view, image)

    /**
     * The match is non-greedy, so "<b>a</b> and <b>b</b>" gives two matches rather than one that
     * spans both.
     */
    private val highlighted = Regex("<b>(.*?)</b>")

    /** An image of the SDK's assets, by file name (they are cached on disk either way). */
    fun loadImage(view: ImageView, fileName: String, useCache: Boolean) = view.setAssetImage(fileName)

    fun setLocalizedText(view: TextView, key: String, args: Map<String, String>?) {
        view.text = localizedText(key, args.orEmpty())
    }

    fun setButtonText(view: TextView, key: String, args: Map<String, String>?) = setLocalizedText(view, key, args)

    /**
     * The text of a key with each {name} replaced by its styled argument, and each part that the
     * text marks <b>highlighted</b> passed through transform.
     */
    fun setSpannedText(view: TextView, key: String, vararg args: Pair<String, CharSequence>, transform: ((CharSequence) -> CharSequence)?) {
        val text = SpannableStringBuilder(localizedText(key))
        for ((name, value) in args) {
            val at = text.indexOf("{$name}")
            // The replaced range includes the braces. For name "user" at index 3 it replaces 3
            // until 3 + 4 + 2 = 9, the six characters of "{user}". Only the first occurrence of
            // each placeholder is replaced.
            if (at >= 0) text.replace(at, at + name.length + 2, value)
        }
        // Without a transform, the <b> tags stay in the text as written.
        var match = if (transform != null) highlighted.find(text) else null
        while (match != null && transform != null) {
            // The whole tagged part, tags included, is replaced by the transform of its inner
            // text. The next search starts again from the beginning of the changed text.
            text.replace(match.range.first, match.range.last + 1, transform(match.groupValues[1]))
            match = highlighted.find(text)
        }
        view.text = text
    }

    /** When something happened, relative to now; nothing without a date. */
    fun setTimestamp(view: TextView, date: Date?) {
        view.text = date?.let { DateUtils.getRelativeTimeSpanString(it.time) } ?: ""
    }

    fun load(url: String): Deferred<ByteArray> = GlobalScope.async(Dispatchers.IO) {
        // Without an application context there is no cache file, so every call downloads and
        // nothing is written.
        val dir = SupercellId.applicationContext?.let { File(it.cacheDir, "images") }
        val cached = dir?.let { File(it, url.encodeToByteArray().md5Hex()) }
        if (cached != null && cached.isFile) {
            cached.readBytes()
        } else {
            // Bytes are written only after a complete download succeeds, so a failed download
            // leaves no cache file behind.
            download(url).also { bytes ->
                cached?.let { dir.mkdirs(); it.writeBytes(bytes) }
            }
        }
    }

    /** GET over HTTPS; any status but 200 fails. */
    fun download(url: String): ByteArray {
        // A plain http URL opens a connection that is not HTTPS, fails this cast and ends in this
        // IOException.
        val connection = URL(url).openConnection() as? HttpsURLConnection
            ?: throw IOException("Cannot open connection")
        connection.connectTimeout = 60_000
        connection.readTimeout = 60_000
        try {
            // Any status but 200, for example 204 or 404, fails here with the URL and the status
            // in the message.
            if (connection.responseCode != 200) {
                throw IOException("Wrong response code $url ${connection.responseCode}")
            }
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}

/** ImageLoader.load for callers that import it as a function. */
fun loadImage(view: ImageView, image: AvatarImage?) = ImageLoader.load(view, image)
