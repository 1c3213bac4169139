package app.notifications

import app.enummap.DonationResult
import app.notification.Outcome
import kotlinx.coroutines.CompletableDeferred

class SuccessCallback(private val deferred: CompletableDeferred<Boolean>) : (DonationDialog, DonationResult) -> Unit {
    override fun invoke(donationDialog: DonationDialog, result: DonationResult) {
        // complete returns false once the timeout has cancelled the deferred, so a late result is
        // not drawn here. It also needs the dialog's view to exist.
        if (deferred.complete(true)) {
            donationDialog.view?.let { donationDialog.showResult(it, Outcome.Success(result)) }
        }
    }
}
