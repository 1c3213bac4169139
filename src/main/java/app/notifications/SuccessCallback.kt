/*
 * Card-side success handler: it completes the deferred with true and shows the result in the
 * card's view, unless the timeout cancelled it first.
 */
package app.notifications

import app.notification.Outcome
import kotlinx.coroutines.CompletableDeferred

class SuccessCallback<T>(private val deferred: CompletableDeferred<Boolean>) : (DonationDialog<T>, T) -> Unit {
    override fun invoke(donationDialog: DonationDialog<T>, result: T) {
        if (deferred.complete(true)) {
            donationDialog.view?.let { donationDialog.showResult(it, Outcome.Success(result)) }
        }
    }
}
