/*
 * An animation update listener that moves the activity's head view width from a fixed starting
 * width toward the current target width. The move follows the animator's fraction on each frame.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

class HeadWidthListener(private val animator: ValueAnimator,
                        private val startWidth: Int,
                        private val owner: PanelAnimationHost): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The target is read again each frame. When headWidth() returns null, the frame leaves the
        // width unchanged.
        owner.activity.headWidth()?.let { oldWidth ->
            val head = owner.activity.findViewById<FrameLayout>(R.id.head)
            // With a start of 40, a target of 120 and a fraction of 0.5, the width becomes
            // (120-40)*0.5+40 = 80, rounded to the nearest pixel.
            head.layoutParams.width = ((oldWidth.toInt() - startWidth) * animator.animatedFraction + startWidth).roundToInt()
            head.requestLayout()
        }
    }
}
