/*
 * Each frame moves the panel by its width times the animated Float, shows it once it has a width,
 * then propagates system window insets through the root layout.
 */
package app.dialog

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout

class PanelSlideUpdateListener(private val holder: OpenPanelAction) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val activity = this.holder.activity
        val panel = activity.findCachedViewById(R.id.panel) as FrameLayout
        val offset = panel.width

        // Width stays 0 until the panel is laid out; for example, width 400 at value 0.5 gives
        // translationX 200.
        if (offset > 0) {
            (this.holder.activity.findCachedViewById(R.id.panel) as FrameLayout).visibility = View.VISIBLE
        }
        (this.holder.activity.findCachedViewById(R.id.panel) as FrameLayout).translationX =
            offset * animation.animatedValue as Float
        (this.holder.activity.findCachedViewById(R.id.root_layout) as RootFrameLayout).propagateSystemWindowInsets.run()
    }

}
