package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

class CompletionAnimatorListener(private val result: CompletableDeferred<Boolean>) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Android also calls onAnimationEnd after a cancel, so complete can follow completeExceptionally; its
        // IllegalStateException is ignored.
        try {
            result.complete(true)
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        result.completeExceptionally(CancellationException())
    }

}
