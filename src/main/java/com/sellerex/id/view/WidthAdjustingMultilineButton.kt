/*
 * Measures like a Button, then measures again at an exact, narrower width, found by narrowedWidth,
 * when the text wraps.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/** A button whose text wraps to the width of its longest line. */
class WidthAdjustingMultilineButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Button(context, attrs) {
    init {
        isAllCaps = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The second pass fixes the width. It runs only when narrowedWidth found one, so one-line
        // text keeps the first measurement.
        narrowedWidth()?.let { super.onMeasure(MeasureSpec.makeMeasureSpec(it, MeasureSpec.EXACTLY), heightMeasureSpec) }
    }
}
