/*
 * Stores the system window insets on every apply and passes a copy to the listener at once. The
 * Runnable repeats the last stored insets on demand, so it can be posted to deliver them again
 * without a new inset pass.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

/** The window's root: tells its listener of each change of the system window insets. */
class RootFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    interface OnInsetsChangedListener {
        fun onInsetsChanged(systemWindowInsets: Rect)
    }

    var onInsetsChangedListener: OnInsetsChangedListener? = null
    private val systemWindowInsets = Rect()

    /** Hands the insets last received to the listener again (e.g. while the panel moves). */
    val propagateSystemWindowInsets = Runnable {
        // A fresh Rect is made each time, so the listener may keep or change it without touching
        // the stored insets.
        onInsetsChangedListener?.onInsetsChanged(Rect(systemWindowInsets))
    }

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        systemWindowInsets.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop,
            insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        propagateSystemWindowInsets.run()
        // super still runs, so View's default inset handling, such as fitsSystemWindows padding,
        // is kept.
        return super.onApplyWindowInsets(insets)
    }
}
