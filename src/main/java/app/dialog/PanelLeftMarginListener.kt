/*
 * An animation update listener that moves the panel's left margin from a fixed starting value
 * toward the activity's current panelLeftMargin(). The move follows the animator's fraction.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import app.util.marginLayoutParams
import kotlin.math.roundToInt

class PanelLeftMarginListener(private val animator: ValueAnimator,
                              private val startMargin: Int,
                              private val owner: PanelAnimationHost): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val panel = owner.activity.findViewById<FrameLayout>(R.id.panel)
        // If the panel has no margin layout params, the safe call skips the assignment, but
        // requestLayout still runs. With a start of 0, a target of 60 and a fraction of 0.5, the
        // margin becomes 30.
        panel.marginLayoutParams()?.leftMargin = ((owner.activity.panelLeftMargin() - startMargin) * animator.animatedFraction + startMargin).roundToInt()
        panel.requestLayout()
    }
}
