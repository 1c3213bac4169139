/*
 * Lets an outside lambda decide, for each touch event, whether this frame takes over the gesture
 * from its children. With no lambda set, it behaves as a plain FrameLayout.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/** A frame whose touches go first to an interceptor; a true answer keeps them from the children. */
class TouchInterceptingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var touchInterceptor: ((View, MotionEvent) -> Boolean)? = null

    fun setTouchInterceptor(interceptor: ((View, MotionEvent) -> Boolean)?) {
        touchInterceptor = interceptor
    }

    /**
     * Once the lambda returns true, the rest of the gesture goes to this frame's onTouchEvent, and
     * the children receive a cancel.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        touchInterceptor?.invoke(this, event) ?: super.onInterceptTouchEvent(event)
}
