/*
 * Keeps an expanded flag that only toggle changes. Each toggle sets every child VISIBLE or GONE to
 * match, then tells the one listener, the last one set, the new state.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A part that opens and closes (an FAQ answer): collapsed, its content is gone. */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: ((Boolean) -> Unit)? = null

    var expanded = false
        private set

    fun setOnStateChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun toggle() {
        expanded = !expanded
        for (index in 0 until childCount) {
            getChildAt(index).visibility = if (expanded) View.VISIBLE else View.GONE
        }
        // Called after the children have changed, so the listener sees the state already in force.
        listener?.invoke(expanded)
    }
}
