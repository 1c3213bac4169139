// Interim stand-in for app/notification/NotificationHandler.kt and the promotion image resolver (not
// built yet: they need the banner dialog and the window issue's UI helpers). A notification due to be
// shown is printed and kept in the queue's dialog. Delete this file when the banners are built.
package app.notification

import app.dispatch.ImageLoader
import app.enummap.Donations
import app.notifications.NotificationDialog
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred

internal class NotificationHandler(val holder: NotificationContext) : (Donations.DelayedNotification) -> Unit {
    override fun invoke(notification: Donations.DelayedNotification) {
        if (holder.activityRef.get() == null || !holder.queue.matchesCurrentAccount(notification)) return
        val dialog = holder.queue.dialogRef?.get() ?: NotificationDialog { holder.queue.dialogRef = null }.also { holder.queue.dialogRef = WeakReference(it) }
        if (notification !in dialog.items) {
            dialog.items.add(notification)
            println("banner <- $notification")
        }
    }
}
