package app.dialog

import android.graphics.drawable.BitmapDrawable
import androidx.core.widget.TextViewCompat
import com.sellerex.id.view.WidthAdjustingMultilineTextView

/**
 * Invoking it passes the text view and drawable, with three nulls, to TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds.
 */
class TextDrawableAction(
    private val textView: WidthAdjustingMultilineTextView,
    private val drawable: BitmapDrawable
) : () -> Unit {
    override fun invoke() {
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this.textView, this.drawable, null, null, null)
    }
}
