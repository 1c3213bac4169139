/*
 * Finishes hiding a panel: when the animation ends uncancelled, it makes the main activity's dim
 * view invisible and, on Lollipop and later, sets the panel view's elevation to 0.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import app.util.getMainActivity

internal class HideAnimatorListener(private val holder: ShowPanelAction) :
    AnimatorListenerAdapter() {

    /**
     * Needed because Android calls onAnimationEnd after a cancel as well.
     */
    private var cancelled = false

    override fun onAnimationEnd(animation: Animator?) {
        if (!this.cancelled) {
            (getMainActivity(holder.fragment))?.getDimView()?.visibility = View.INVISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.view.elevation = 0f
            }
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        this.cancelled = true
    }
}
