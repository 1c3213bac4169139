/*
 * Lowers the view's elevation linearly from 8 to 0 over the animation; at fraction 0.25 it is 6.
 */
package app.dialog

import android.animation.ValueAnimator
import android.view.View

class ElevationUpdateListener(
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        this.view.elevation = 8f * (1 - animator.animatedFraction)
    }
}
