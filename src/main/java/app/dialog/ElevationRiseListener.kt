/*
 * Ties a panel's elevation to a ShowPanelAction's animator. owner.view must exist on every update,
 * and the value is in pixels.
 */
package app.dialog

import android.animation.ValueAnimator

/**
 * Raises elevation linearly from 0 to 8 over the animation, so halfway gives 4.
 */
internal class ElevationRiseListener(private val owner: ShowPanelAction) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        owner.view.elevation = animator.animatedFraction * 8f
    }
}
