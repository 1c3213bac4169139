/*
 * Card-side failure handler: it shows the error in the card only if it settles the deferred before
 * the timeout cancels it.
 */
package app.notifications

import app.notification.Outcome
import kotlinx.coroutines.CompletableDeferred

class ErrorCallback<T>(private val deferred: CompletableDeferred<Boolean>) : (DonationDialog<T>, Exception) -> Unit {
    override fun invoke(donationDialog: DonationDialog<T>, result: Exception) {
        if (deferred.complete(false)) {
            donationDialog.view?.let { donationDialog.showResult(it, Outcome.Failure(result)) }
        }
    }
}
