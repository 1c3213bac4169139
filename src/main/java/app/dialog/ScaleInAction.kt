/*
 * Scales a view to 1 on both axes with the enter interpolator.
 */
package app.dialog

import android.view.View
import app.anim.Interpolators

/** Scales the view up to full size over duration milliseconds. */
class ScaleInAction(private val view: View, private val duration: Long) : () -> Unit {
    override fun invoke() {
        // view.animate() reuses one animator per view, so the delay and listener are reset to drop
        // values left by earlier animations.
        view.animate()
            .setStartDelay(0L)
            .setDuration(duration)
            .setInterpolator(Interpolators.enter)
            .scaleX(1f)
            .scaleY(1f)
            .setListener(null)
            .start()
    }
}
