/*
 * Opens the panel in one of two layouts: a width-based one for landscape or tablet screens and a
 * height-based one otherwise. After the dimmer is shown at zero alpha, each branch sets the
 * panel's margin and plays a 1-to-0 progress animator together with the dimmer fade in a single
 * AnimatorSet. Listeners receive this action as owner and turn the progress into slide or size
 * changes. The size listeners also get a Ref holding the width or height read right after
 * preparePanel.
 */
package app.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.RootFrameLayout
import app.anim.Interpolators
import app.util.isLandscape
import app.util.marginLayoutParams
import kotlin.jvm.internal.Ref

/**
 * Opens the panel by fading in the dimmer and animating the panel into place. Landscape or tablet
 * layouts position it by left margin, and other layouts by top margin.
 */
class OpenPanelAction(val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        val dimmer = activity.findViewById<View>(R.id.dimmer)
        // The dimmer is set fully transparent before it is shown, so the fade from 0 to 1 starts
        // without a visible flash.
        dimmer.alpha = 0f
        dimmer.visibility = View.VISIBLE
        val resources = activity.resources
        // The tablet flag alone is enough, so tablets take this branch in portrait too.
        if (resources.isLandscape || resources.getBoolean(R.bool.isSortOfATablet)) {
            val panel = activity.findViewById<FrameLayout>(R.id.panel)
            // If marginLayoutParams returns null, the margin is left unchanged and only the layout
            // request follows.
            panel.marginLayoutParams()?.leftMargin = activity.panelLeftMargin()
            // peek gives null on an empty back stack, and the == true test treats that as no
            // overlay.
            val top = activity.backStack.peek()
            // On a tablet with an overlay on top of the back stack, the panel takes the full width
            // of the root layout.
            if (activity.resources.getBoolean(R.bool.isSortOfATablet) && top?.isOverlay() == true) {
                panel.layoutParams.width = activity.findViewById<RootFrameLayout>(R.id.root_layout).width
            }
            panel.requestLayout()
            // The dimmer and the panel both run 500 ms here, so they finish together.
            val dimmerFadeInAnim = ObjectAnimator.ofFloat(dimmer, "alpha", 0f, 1f)
            dimmerFadeInAnim.duration = 500L
            // The panel progress runs from 1 down to 0 over 500 ms.
            val panelAnim = ValueAnimator.ofFloat(1f, 0f)
            panelAnim.duration = 500L
            panelAnim.interpolator = Interpolators.sidePanel
            panelAnim.addUpdateListener(PanelSlideUpdateListener(this))
            // Both branches call preparePanel. Only when resources are present does the panel also
            // get a width listener.
            if (activity.hasResources()) {
                activity.preparePanel()
                // Width captured before the animation starts, shared with the listener
                val oldWidth = Ref.IntRef()
                // The width is read now, before the animation starts, so the listener has a fixed
                // starting width.
                oldWidth.element = panel.width
                panelAnim.addUpdateListener(PanelWidthListener(this, oldWidth))
            } else {
                activity.preparePanel()
            }
            val animSet = AnimatorSet()
            animSet.playTogether(panelAnim, dimmerFadeInAnim)
            animSet.start()
        } else {
            // The corner radius is set only in this height-based layout.
            activity.panelBackground().setCornerRadius(activity.panelCornerRadius)
            val panel = activity.findViewById<FrameLayout>(R.id.panel)
            panel.marginLayoutParams()?.topMargin = activity.panelTopMargin()
            panel.requestLayout()
            val dimmerFadeInAnim = ObjectAnimator.ofFloat(dimmer, "alpha", 0f, 1f)
            // The dimmer finishes after 300 ms, while the panel keeps moving until 500 ms.
            dimmerFadeInAnim.duration = 300L
            val panelAnim = ValueAnimator.ofFloat(1f, 0f)
            panelAnim.duration = 500L
            panelAnim.interpolator = Interpolators.panel
            panelAnim.addUpdateListener(PanelSlideListener(this))
            val top = activity.backStack.peek()
            val headFadeInAnim: ValueAnimator?
            if (top != null && top.isModal()) {
                val head = activity.findViewById<FrameLayout>(R.id.head)
                // The head is given the panel's current height before it fades in.
                head.layoutParams.height = panel.height
                head.requestLayout()
                // With its delay, the head animation spans 650 ms and ends 150 ms after the panel.
                // Inside apply, this is the animator and this@OpenPanelAction is the action.
                headFadeInAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                    // The head fade starts 150 ms after the panel and dimmer animations.
                    startDelay = 150
                    duration = 500
                    interpolator = Interpolators.panel
                    addUpdateListener(HeadBodyResizeListener(this, this@OpenPanelAction))
                }
            } else {
                activity.preparePanel()
                // Height captured before the animation starts, shared with the listener
                val oldHeight = Ref.IntRef()
                oldHeight.element = panel.height
                panelAnim.addUpdateListener(PanelHeightListener(this, oldHeight))
                headFadeInAnim = null
            }
            val animSet = AnimatorSet()
            // listOfNotNull drops the head animator when the top entry is not modal.
            animSet.playTogether(listOfNotNull(panelAnim, dimmerFadeInAnim, headFadeInAnim))
            animSet.start()
        }
    }
}
