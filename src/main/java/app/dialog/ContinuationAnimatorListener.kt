package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.dispatch.Continuation
import java.util.concurrent.CancellationException

/**
 * Resumes with true on end, or with CancellationException on cancel.
 */
internal class ContinuationAnimatorListener(private val continuation: Continuation<Boolean>) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        continuation.resumeWithException(CancellationException())
    }

    override fun onAnimationEnd(animation: Animator) {
        // After a cancel, onAnimationEnd still runs. An IllegalStateException from resuming twice
        // is ignored.
        try {
            continuation.resume(true)
        } catch (e: IllegalStateException) {
         // ignored
        }
    }
}
