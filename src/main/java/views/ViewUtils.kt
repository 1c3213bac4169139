package views

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import app.dialog.QrCodeDialogFragment
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity

object ViewUtils {
    /** The account's QR code ("my code") in a dialog over the window. */
    fun showInfo(activity: MainActivity, anchor: View) {
        val profile = SupercellId.sharedServices.profileStore().value?.profile ?: return
        activity.showPopup(QrCodeDialogFragment().apply {
            arguments = android.os.Bundle().apply {
                putString("qrCodeUrl", profile.qrCodeURL)
                putString("scid", profile.scid)
                putString("name", profile.name)
            }
        }, "popupDialog")
    }

    fun hasCamera(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
