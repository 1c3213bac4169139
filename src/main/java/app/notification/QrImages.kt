package app.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.sellerex.id.SupercellId
import java.io.File
import kotlinx.coroutines.Deferred

/** The SDK's images (downloaded assets) put beside a text. */
object ImageLoader {
    /** The asset of that name at the start of the text, in those bounds; nothing while it is missing. */
    fun load(view: TextView, name: String, bounds: Rect) {
        val file = SupercellId.applicationContext?.let { File(File(it.cacheDir, "data"), name) } ?: return
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return
        val drawable = BitmapDrawable(view.resources, bitmap).also { it.bounds = bounds }
        view.setCompoundDrawablesRelative(drawable, null, null, null)
    }
}

/** The image of a QR code: the code that carries the text (a player's link), drawn with zxing. */
object ImageSourceResolver {
    fun resolve(text: String): Deferred<Bitmap>? =
        task { BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, 512, 512) }
}
