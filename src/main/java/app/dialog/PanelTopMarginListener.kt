/*
 * An animation update listener that moves the panel's top margin and its background corner radius
 * toward the activity's current values. Both use the same animator fraction, so they change in
 * step.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import app.util.marginLayoutParams
import kotlin.math.roundToInt

class PanelTopMarginListener(private val animator: ValueAnimator,
                             private val startMargin: Int,
                             private val startValue: Float,
                             private val owner: PanelAnimationHost): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val panel = owner.activity.findViewById<FrameLayout>(R.id.panel)
        // Same blend as the left margin: with a start of 200, a target of 0 and a fraction of
        // 0.75, the margin becomes (0-200)*0.75+200 = 50.
        panel.marginLayoutParams()?.topMargin = ((owner.activity.panelTopMargin() - startMargin) * animator.animatedFraction + startMargin).roundToInt()
        // The radius stays a float and is not rounded. With startValue 0, a target radius of 24
        // and a fraction of 0.5, the radius becomes 12.
        owner.activity.panelBackground().setCornerRadius((owner.activity.panelCornerRadius - startValue) * animator.animatedFraction + startValue)
        panel.requestLayout()
    }
}
