/*
 * Resizes the panel's width between two fixed ends on every frame, finding the panel through the
 * host's activity each time instead of holding the view.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

class PanelWidthAnimationListener(private val animator: ValueAnimator,
                          private val owner: PanelAnimationHost,
                          private val startWidth: Int,
                          private val endWidth: Int): ValueAnimator.AnimatorUpdateListener {
    /**
     * Progress comes from the stored animator, so the passed animation, which may be null, is
     * never read.
     */
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val panel = owner.activity.findViewById<FrameLayout>(R.id.panel)
        // The width moves linearly from startWidth to endWidth using the stored animator's
        // fraction. For example, 300 to 500 at 0.25 gives 350.
        panel.layoutParams.width = ((endWidth - startWidth) * animator.animatedFraction + startWidth).roundToInt()
        panel.requestLayout()
    }
}
