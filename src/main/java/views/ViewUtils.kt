/*
 * Shows the account's QR-code dialog and checks for a camera. showInfo does nothing while the
 * profile store holds no profile. Otherwise it builds the dialog with create and hands it to the
 * activity as a popup tagged popupDialog. create reads the profile again and puts its QR code URL,
 * scid and name into the fragment's arguments.
 */
package views

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.QrCodeDialogFragment
import app.util.isTablet
import app.util.rectOnScreen
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity

object ViewUtils {
    /** The account's QR code ("my code") in a dialog over the window. */
    fun showInfo(activity: MainActivity, anchor: View) {
        SupercellId.sharedServices.profileStore().value?.profile ?: return
        activity.showPopup(create(anchor.rectOnScreen(), R.layout.my_code_info_dialog_content, activity.resources.isTablet), "popupDialog")
    }

    /** The "my code" dialog of the account's profile; it shows the same wherever its button (anchor) is. */
    fun create(anchor: Rect, layout: Int, tablet: Boolean): DialogFragment {
        val profile = SupercellId.sharedServices.profileStore().value?.profile
        return QrCodeDialogFragment().apply {
            arguments = android.os.Bundle().apply {
                // Each value is null when no profile is stored, because the profile is read again
                // here and not taken from showInfo's check.
                putString("qrCodeUrl", profile?.qrCodeURL)
                putString("scid", profile?.scid)
                putString("name", profile?.name)
            }
        }
    }

    /**
     * FEATURE_CAMERA_ANY is true for any front, back or external camera.
     */
    fun hasCamera(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
