/*
 * On each frame, reads the panel frame's width and calls MainActivity.relayoutPanel only when the
 * width changed since the value stored in the shared IntRef.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import kotlin.jvm.internal.Ref

internal class PanelWidthListener(private val owner: OpenPanelAction,
        private val widthHolder: Ref.IntRef) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val width = owner.activity.findViewById<FrameLayout>(R.id.panel).width
        if (widthHolder.element != width) MainActivity.relayoutPanel(owner.activity)
        widthHolder.element = width
    }
}
