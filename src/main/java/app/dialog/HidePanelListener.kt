/*
 * Completes a deferred when a panel's hide animation finishes. On end it hides the main activity's
 * dim view, resets the panel's elevation to zero on Lollipop and later, and completes with true.
 * On cancel it completes with CancellationException.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import kotlinx.coroutines.CompletableDeferred
import app.util.getMainActivity
import com.sellerex.id.ui.BaseFragment
import java.util.concurrent.CancellationException

internal class HidePanelListener(private val view: View, private val fragment: BaseFragment,
        private val continuation: CompletableDeferred<Boolean>) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        continuation.completeExceptionally(CancellationException())
    }

    override fun onAnimationEnd(animation: Animator) {
        fragment.getMainActivity()?.getDimView()?.visibility = View.INVISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view.elevation = 0f

        try {
            continuation.complete(true)
        } catch (e: IllegalStateException) {
         // ignored
        }
    }
}
