/*
 * Places a named asset drawable at the start edge of a TextView.
 */
package app.notification

import android.graphics.Rect
import android.widget.TextView
import app.util.assetDrawable

/** The SDK's images (downloaded assets) put beside a text. */
object ImageLoader {
    /** The asset of that name at the start of the text, in those bounds; nothing while it is missing. */
    fun load(view: TextView, name: String, bounds: Rect) {
        // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set
        // first; a missing asset leaves the view unchanged.
        val drawable = assetDrawable(view.resources, name)?.also { it.bounds = bounds } ?: return
        view.setCompoundDrawablesRelative(drawable, null, null, null)
    }
}
