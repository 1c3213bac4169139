package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet

/** A button whose text wraps to the width of its longest line. */
class WidthAdjustingMultilineButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WidthAdjustingMultilineTextView(context, attrs) {
    init {
        isClickable = true
        isFocusable = true
    }

    override fun getAccessibilityClassName(): CharSequence = android.widget.Button::class.java.name
}
