/*
 * Slides the panel frame down by the animator's value times the panel height, where 1 means a full
 * height down and 0 means at rest. It then reapplies system window insets through the root layout.
 */
package app.dialog

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout

internal class PanelSlideListener(private val owner: OpenPanelAction) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val panelHeight = owner.activity.findViewById<FrameLayout>(R.id.panel).height
        // The panel becomes visible only once it has a nonzero measured height that it can be
        // offset by.
        if (panelHeight > 0) {
            owner.activity.findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
        }

        owner.activity.findViewById<FrameLayout>(R.id.panel).translationY = animator.animatedValue as Float * panelHeight
        owner.activity.findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
    }
}
