/*
 * An animation update listener that moves the activity's head view height from a fixed starting
 * height toward the current target height. The move follows the animator's fraction on each frame.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

class HeadHeightListener(private val animator: ValueAnimator,
                         private val startHeight: Int,
                         private val owner: PanelAnimationHost): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The target is read again on every frame, so a change during the animation is tracked. A
        // null target skips that frame.
        owner.activity.headHeight()?.let { oldHeight ->
            val head = owner.activity.findViewById<FrameLayout>(R.id.head)
            // Linear blend: with a start of 100, a target of 300 and a fraction of 0.25, the
            // result is (300-100)*0.25+100 = 150.
            head.layoutParams.height = ((oldHeight.toInt() - startHeight) * animator.animatedFraction + startHeight).roundToInt()
            head.requestLayout()
        }
    }
}
