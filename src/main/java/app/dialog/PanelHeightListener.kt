/*
 * Update listener that reads the panel frame's height on each frame and asks MainActivity to
 * relayout the panel only when the height differs from the value in the shared IntRef. It then
 * stores the new height there.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import kotlin.jvm.internal.Ref

internal class PanelHeightListener(private val owner: OpenPanelAction,
                              private val heightHolder: Ref.IntRef) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val height = owner.activity.findViewById<FrameLayout>(R.id.panel).height

        if (heightHolder.element != height) MainActivity.relayoutPanel(owner.activity)

        heightHolder.element = height
    }
}
