package app.notification

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.widget.TextViewCompat

/**
 * Puts the drawable, or nothing when it is null, at the start of the text view and clears the
 * other compound drawables. It goes through the compat helper, which covers older API levels.
 */
internal class TextDrawableSetter(private val textView: TextView, private val drawable: Drawable?) : () -> Unit {
   override fun invoke() {
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
         this.textView,
         this.drawable,
         null,
         null,
         null
      )
   }
}
