// Interim stand-in for app/invites/MuteInvitesDialog.kt (not built yet): the members that the ID
// SDK's entry object calls, as a plain dialog. Delete this file when app/invites is built.
package app.invites

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import com.sellerex.id.SupercellId

/** Asks whether to mute the in-game invites; the button turns the notifications off. */
internal class MuteInvitesDialog(private val activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(context).apply {
            text = SupercellId.getSharedServices().localization.getString("mute_invites_btn") ?: "Mute"
            setOnClickListener {
                SupercellId.setNotificationsAllowed(activity, false)
                dismiss()
            }
        })
    }
}
