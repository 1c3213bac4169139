/*
 * Lets a coroutine wait for an Animator: a normal end completes the deferred with true, and a
 * cancel completes it with CancellationException.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

internal class ContinuationAnimatorListener(private val continuation: CompletableDeferred<Boolean>) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        continuation.completeExceptionally(CancellationException())
    }

    override fun onAnimationEnd(animation: Animator) {
        try {
            // Android also calls onAnimationEnd after onAnimationCancel. By then the deferred has
            // already completed with an exception, so this complete does nothing and the waiting
            // coroutine still sees the cancellation.
            continuation.complete(true)
        } catch (e: IllegalStateException) {
         // ignored
        }
    }
}
