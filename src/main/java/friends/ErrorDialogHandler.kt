/*
 * Shows an error on the fragment's main activity and tells that activity when the dialog is
 * dismissed.
 */
package friends

import app.util.getMainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

object ErrorDialogHandler : Function2<PublicProfileFragment, Exception, Unit> {

    override fun invoke(fragment: PublicProfileFragment, error: Exception) {
        getMainActivity(fragment)?.showError(error) {
            // Looks the activity up again at dismiss time, so nothing is called if it is gone by
            // then.
            getMainActivity(fragment)?.onErrorDismissed()
        }
    }
}
