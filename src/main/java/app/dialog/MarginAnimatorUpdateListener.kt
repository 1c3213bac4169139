/*
 * Each frame writes the animator's Int value into the space's top margin, then reassigns the
 * params so the space is laid out again.
 */
package app.dialog

import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.Space

class MarginAnimatorUpdateListener(
    private val params: ViewGroup.MarginLayoutParams,
    private val space: Space,
    head: HeadLoggedInLandscapeFragment,
    showing: Boolean
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        params.topMargin = animation.animatedValue as Int
        space.layoutParams = params
    }
}
