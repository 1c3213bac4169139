/*
 * Handles confirming the remove-friend dialog on a public profile. It logs the click, shows the
 * profile as Strangers before the server answers, calls the friends.remove endpoint with a success
 * callback, and adds the request to the fragment's requestSubject. Nothing but the logging happens
 * when scid or profile is null.
 */
package friends

import app.dialog.ConfirmDialog
import app.notification.success
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import social.RemoveFriendCallback

class RemoveFriendAction(val fragment: PublicProfileFragment) : Function1<ConfirmDialog, Unit> {

    override operator fun invoke(confirmDialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Public Profile - Remove Friend Dialog", "click", "Remove")
        with(fragment) {
            val scid = scid
            val profile = profile

            if (scid != null && profile != null) {
                // The status changes before the request is sent, so the screen updates without
                // waiting for the server.
                updateProfile(PublicProfileState.ProfileWithStatus(profile, IdRelationshipStatus.Strangers))
                val friendsService = SupercellId.sharedServices.friendsService()
                val request = SupercellId.sharedServices.apiClient.request(scid, "/api/social/v1/friends.remove")
                request.success(RemoveFriendCallback(friendsService, scid))
                requestSubject += request
            }
        }
    }
}
