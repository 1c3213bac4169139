package app.notification

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.sellerex.id.SupercellId
import java.io.File

/** The SDK's images (downloaded assets) put beside a text. */
object ImageLoader {
    /** The asset of that name at the start of the text, in those bounds; nothing while it is missing. */
    fun load(view: TextView, name: String, bounds: Rect) {
        val file = SupercellId.applicationContext?.let { File(File(it.cacheDir, "data"), name) } ?: return
        if (!file.isFile) return
        val bytes = file.readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        val drawable = BitmapDrawable(view.resources, bitmap).also { it.bounds = bounds }
        view.setCompoundDrawablesRelative(drawable, null, null, null)
    }
}
