/*
 * Sets a view's text from a localization key with named placeholders.
 */
package localization

import android.widget.TextView
import app.util.setTextKey

/** Texts of the SDK put on views. */
object LocalizedText {
    /** The text of the key with its {name} placeholders filled; the last argument is unused. */
    fun setLocalizedText(view: TextView, key: String, params: Array<Pair<String, String>>, fallback: String?) {
        // toMap keeps the last pair when two pairs share a name.
        view.setTextKey(key, params.toMap())
    }
}
