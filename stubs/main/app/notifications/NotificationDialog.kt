// Interim stand-in for the banner dialog and the two banners that the notification queue keeps in
// step with the server (app/notifications, not built yet): the members the queue reads. The dialog
// holds the notifications shown. Delete this file when the banners are built.
package app.notifications

import app.enummap.Donations

/** onDismiss plays the part of the dismiss listener that the banner handler sets. */
class NotificationDialog(private val onDismiss: () -> Unit) {
    val items = ArrayList<Any>()
    val delayed = ArrayList<Donations>()

    init {
        current = this
    }

    fun hide(item: Any) = dismiss(item)

    fun dismiss(item: Any) {
        items.remove(item)
    }

    fun dismiss() {
        items.clear()
        current = null
        onDismiss()
    }

    companion object {
        /** Held here as the window manager holds a shown dialog. */
        var current: NotificationDialog? = null
    }
}

class DonationReceivedNotification(val donation: Donations.DelayedNotification.DonationReceivedState, val presenter: NotificationDialog) {
    var accepting = false
}

class FriendRequestReceivedNotification(val request: Donations.DelayedNotification.DonationDeferred, val controller: NotificationDialog) {
    var accepted = false
}
