/*
 * Lets wrapped text hug its widest line. onMeasure measures normally, then narrowedWidth, which
 * the button shares, reads the resulting layout for a smaller exact width to use in a second pass.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A text view whose width shrinks to its longest line when the text wraps. */
open class WidthAdjustingMultilineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        narrowedWidth()?.let { super.onMeasure(MeasureSpec.makeMeasureSpec(it, MeasureSpec.EXACTLY), heightMeasureSpec) }
    }
}

/** The width of the longest line when the text wraps and that is narrower than measured, else null. */
internal fun TextView.narrowedWidth(): Int? {
    // There is no layout before the first measure, so there is nothing to narrow.
    val layout = layout ?: return null
    if (layout.lineCount <= 1) return null
    val widest = (0 until layout.lineCount).maxOf { layout.getLineWidth(it) }
    val width = Math.ceil(widest.toDouble()).toInt() + compoundPaddingLeft + compoundPaddingRight
    // It never widens. For example, lines of 180.4 and 140 px with 16 px of padding on each side
    // give 181 + 32 = 213, which is used only because it is under the measured 300.
    return width.takeIf { it < measuredWidth }
}
