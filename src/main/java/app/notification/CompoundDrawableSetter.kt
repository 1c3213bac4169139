package app.notification

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.TextView

/**
 * Places the drawable on the start side of the text view. From API 18 it uses relative compound
 * drawables, on API 17 it picks left or right from the layout direction, and on older versions it
 * uses the left side.
 */
internal class CompoundDrawableSetter(private val textView: TextView, private val drawable: Drawable) : () -> Unit {
   override fun invoke() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
         this.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(this.drawable, null, null, null)
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         var isRtl: Boolean = false
         if (this.textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true
         }

         val view: TextView = this.textView
         val left: Drawable?
         if (isRtl) {
            left = null
         } else {
            left = this.drawable
         }

         val right: Drawable?
         if (isRtl) {
            right = this.drawable
         } else {
            right = null
         }

         view.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null)
      } else {
         this.textView.setCompoundDrawablesWithIntrinsicBounds(this.drawable, null, null, null)
      }
   }
}
