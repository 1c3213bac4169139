/*
 * Handles the Okay button of the send-request dialog: it logs the click and then asks
 * PublicProfileFragment to send the friend request.
 */
package friends

import app.dialog.ConfirmDialog
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

class SendRequestOkayAction(val fragment: PublicProfileFragment) : Function1<ConfirmDialog, Unit> {

    override operator fun invoke(confirmDialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Send Request Dialog", "click", "Okay")
        PublicProfileFragment.sendFriendRequest(fragment)
    }
}
