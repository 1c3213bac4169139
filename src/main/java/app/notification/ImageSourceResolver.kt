package app.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.dispatch.ImageLoader
import kotlinx.coroutines.Deferred

/** The image at a URL, through the image cache; fails when it isn't one. */
object ImageSourceResolver {
    fun resolve(url: String?): Deferred<Bitmap>? = url?.takeIf { it.isNotEmpty() }?.let {
        ImageLoader.load(it).then { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IllegalArgumentException("not an image: $url") }
    }
}
