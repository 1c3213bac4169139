package app.dispatch

import android.graphics.BitmapFactory
import android.widget.ImageView
import app.enummap.AvatarImage
import app.notification.successUi
import app.util.md5Hex
import com.sellerex.id.util.JsonKey
import com.sellerex.id.SupercellId
import java.io.File
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/** Loads images by URL, through a disk cache (cacheDir/images, emptied by caches.clearImageCache). */
object ImageLoader {
    /**
     * Shows a profile picture: its uploaded image, else the configured avatar of its name (remote
     * configuration's "avatars"); nothing for none.
     */
    fun load(view: ImageView, image: AvatarImage?) {
        view.contentDescription = image?.name
        val url = image?.url ?: image?.name?.let { SupercellId.getRemoteConfiguration().json.optJSONObject(JsonKey.AVATARS.key)?.optString(it) }
        if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
            return
        }
        load(url).successUi { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let(view::setImageBitmap) }
    }

    fun loadAvatar(view: ImageView, image: AvatarImage?) = load(view, image)

    fun load(url: String): Deferred<ByteArray> = GlobalScope.async(Dispatchers.IO) {
        val dir = SupercellId.applicationContext?.let { File(it.cacheDir, "images") }
        val cached = dir?.let { File(it, url.encodeToByteArray().md5Hex()) }
        if (cached != null && cached.isFile) {
            cached.readBytes()
        } else {
            download(url).also { bytes ->
                cached?.let { dir.mkdirs(); it.writeBytes(bytes) }
            }
        }
    }

    /** GET over HTTPS; any status but 200 fails. */
    fun download(url: String): ByteArray {
        val connection = URL(url).openConnection() as? HttpsURLConnection
            ?: throw IOException("Cannot open connection")
        connection.connectTimeout = 60_000
        connection.readTimeout = 60_000
        try {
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
