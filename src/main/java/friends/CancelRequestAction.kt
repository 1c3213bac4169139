/*
 * Handles confirming the delete in the pending-request dialog on a public profile. It logs the
 * click, shows the profile as Strangers at once, sends the cancel request with a success callback,
 * and adds the request to the fragment's requestSubject. If scid or profile is null, only the
 * click is logged.
 */
package friends

import app.dialog.ConfirmDialog
import app.notification.success
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import social.CancelRequestCallback

class CancelRequestAction(private val fragment: PublicProfileFragment) : Function1<ConfirmDialog, Unit> {

    override operator fun invoke(confirmDialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Pending Request Dialog", "click", "Delete")
        with(fragment) {
            // Copied into locals so the null check below holds for the rest of the block.
            val scid = scid
            val profile = profile
            if (scid != null && profile != null) {
                updateProfile(PublicProfileState.ProfileWithStatus(profile, IdRelationshipStatus.Strangers))
                val friendsService = SupercellId.sharedServices.friendsService()
                val request = SupercellId.sharedServices.apiClient.request(scid, "/api/social/v2/friends.cancelRequest")
                request.success(CancelRequestCallback(friendsService, scid))
                requestSubject += request
            }
        }

    }
}
