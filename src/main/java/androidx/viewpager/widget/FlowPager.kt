/*
 * Both touch overrides return false, so the pager neither steals gestures from its pages nor
 * handles any itself; only code changes the page.
 */
package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/** A pager that only its owner moves (flows, synced image strips): it takes no swipes. */
open class FlowPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RtlViewPager(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent) = false

    override fun onTouchEvent(event: MotionEvent) = false
}
