package app.dialog

import android.animation.Animator
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

class ResultAnimatorListener(
    startAlpha: Float,
    endAlpha: Float,
    fragment: AnimatedFragment,
    showing: Boolean,
    private val result: CompletableDeferred<Boolean>
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Android also calls onAnimationEnd after onAnimationCancel, so complete can run after
        // completeExceptionally; an IllegalStateException from it is swallowed.
        try {
            result.complete(true)
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        result.completeExceptionally(CancellationException())
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
