/*
 * Timeout step of an accept: cancels the shared deferred and, only when no result settled it
 * first, dismisses the dialog if it is still reachable. The dialog must also be a DialogItem, or
 * the cast fails.
 */
package app.notifications

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class CancelAndDismissRunnable<T>(private val job: CompletableDeferred<Boolean>, private val dialogRef: WeakReference<out DonationDialog<T>>) : Runnable {
    override fun run() {
        if (job.completeExceptionally(CancellationException())) {
            dialogRef.get()?.let { donationDialog ->
                donationDialog.controller.dismiss(donationDialog as NotificationDialog.DialogItem)
            }
        }
    }
}
