/*
 * Per-frame listener that grows the head frame from the panel's current height toward the
 * activity's target height, following the animator's fraction. It also gives the body a bottom
 * margin equal to the height still missing. Nothing changes while the target height is null.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import app.util.marginLayoutParams
import app.util.roundToInt
import com.sellerex.id.R

internal class HeadBodyResizeListener(private val animator: ValueAnimator,
                                private val owner: OpenPanelAction) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val targetHeight = owner.activity.targetHeight ?: return

        val panelHeight = owner.activity.findViewById<FrameLayout>(R.id.panel).height
        val factor = animator.animatedValue as Float
        // Example: panel 400, target 1000 and factor 0.5 give a head height of 700 and a body
        // margin of 300.
        val height = (factor * (targetHeight - panelHeight) + panelHeight).roundToInt()
        owner.activity.findViewById<FrameLayout>(R.id.head).layoutParams.height = height
        owner.activity.findViewById<FrameLayout>(R.id.head).requestLayout()

        val bodyParams = owner.activity.findViewById<FrameLayout>(R.id.body).marginLayoutParams()
        bodyParams?.bottomMargin = targetHeight - height
        owner.activity.findViewById<FrameLayout>(R.id.body).requestLayout()
    }
}
