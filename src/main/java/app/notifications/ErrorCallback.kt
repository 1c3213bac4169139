package app.notifications

import app.notification.Outcome
import kotlinx.coroutines.CompletableDeferred

class ErrorCallback(private val deferred: CompletableDeferred<Boolean>) : (DonationDialog, Exception) -> Unit {
    override fun invoke(donationDialog: DonationDialog, result: Exception) {
        // Same guard as the success path. A failure arriving after the timeout is not shown in
        // this dialog.
        if (deferred.complete(false)) {
            donationDialog.view?.let { donationDialog.showResult(it, Outcome.Failure(result)) }
        }
    }
}
