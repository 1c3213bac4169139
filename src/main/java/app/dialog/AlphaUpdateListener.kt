/*
 * Per frame of a fade, computes alpha from startAlpha to endAlpha using the animator's
 * interpolated fraction, clamps it to 0..1 and passes it to the fragment's applyAlpha.
 */
package app.dialog

import android.animation.ValueAnimator
import kotlinx.coroutines.CompletableDeferred

class AlphaUpdateListener(
    private val animator: ValueAnimator,
    private val startAlpha: Float,
    private val endAlpha: Float,
    private val fragment: AnimatedFragment,
    private val showing: Boolean,
    private val result: CompletableDeferred<Boolean>
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val alpha = startAlpha + (endAlpha - startAlpha) * animator.animatedFraction
        // A fraction outside 0..1 is clamped: start 0.6, end 0, fraction 1.1 gives -0.06, applied
        // as 0.
        this.fragment.applyAlpha(
            if (alpha.compareTo(0f) < 0) 0f else if (alpha.compareTo(1f) > 0) 1f else alpha,
            showing
        )
    }
}
