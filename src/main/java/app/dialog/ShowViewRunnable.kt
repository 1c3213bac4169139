/*
 * Starts one 350 ms animator that AlphaUpdateListener maps from the fragment's current alpha to 1,
 * and reports the outcome through result and onEnterTransitionEnd.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import app.anim.Interpolators
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

/**
 * Fades the fragment's animated views in from their current alpha over 350 ms, then completes
 * result and tells the fragment that its enter transition ended.
 */
class ShowViewRunnable(
    private val view: View,
    private val fragment: AnimatedFragment,
    private val hidden: Boolean,
    private val result: CompletableDeferred<Boolean>?
) : () -> Unit {
    override fun invoke() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 350L
        animator.interpolator = Interpolators.standard
        // A null result still gives the listener a fresh deferred, which nothing here awaits.
        animator.addUpdateListener(AlphaUpdateListener(animator, fragment.currentAlpha, 1f, fragment, !hidden, result ?: CompletableDeferred()))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                result?.complete(true)
                fragment.onEnterTransitionEnd(view)
            }

            // Android calls onAnimationEnd after onAnimationCancel, so a cancelled result stays
            // failed because a second complete has no effect, while onEnterTransitionEnd still
            // runs.
            override fun onAnimationCancel(animation: Animator) {
                result?.completeExceptionally(CancellationException())
            }
        })
        animator.start()
    }
}
