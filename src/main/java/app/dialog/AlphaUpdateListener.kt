package app.dialog

import android.animation.ValueAnimator
import app.dispatch.q_2
import math.Interpolation

class AlphaUpdateListener(
    private val animator: ValueAnimator,
    private val startAlpha: Float,
    endAlpha: Float,
    private val fragment: AnimatedFragment,
    private val showing: Boolean,
    private val result: q_2<Boolean>
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // Clamp to [0, 1] so applyAlpha never gets an out-of-range alpha; 1.2 becomes 1 and -0.1
        // becomes 0.
        val alpha = Interpolation.lerp(0f, startAlpha, animator.animatedFraction * 2f, startAlpha)
        this.fragment.applyAlpha(
            if (alpha.compareTo(0f) < 0) 0f else if (alpha.compareTo(1f) > 0) 1f else alpha.toFloat(),
            showing
        )
    }
}
