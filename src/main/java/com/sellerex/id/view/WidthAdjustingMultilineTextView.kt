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
        val layout = layout ?: return
        if (layout.lineCount > 1) {
            val widest = (0 until layout.lineCount).maxOf { layout.getLineWidth(it) }
            val width = Math.ceil(widest.toDouble()).toInt() + compoundPaddingLeft + compoundPaddingRight
            if (width < measuredWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
            }
        }
    }
}
