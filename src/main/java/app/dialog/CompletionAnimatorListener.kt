package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.dispatch.q_2
import java.util.concurrent.CancellationException

class CompletionAnimatorListener(private val result: q_2<Boolean>) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Android also calls onAnimationEnd after a cancel, so result.g can follow result.f; its
        // IllegalStateException is ignored.
        try {
            result.g(true)
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        result.f(CancellationException())
    }

}
