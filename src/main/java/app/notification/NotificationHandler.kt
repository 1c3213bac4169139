package app.notification

import android.app.Activity
import android.widget.FrameLayout
import app.enummap.Donations
import app.notifications.ItemAction
import app.notifications.ItemHandlers
import app.notifications.ItemRemoval
import app.notifications.NotificationDialog
import app.notifications.ShowAnimator
import app.util.ButtonStyler
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

/**
 * Shows a delayed notification in one shared dialog. The notification needs a live activity and
 * must match the current account. If no dialog is alive, one is created and remembered. The
 * notification is then queued, added to the existing items, or built as the first item and faded
 * in after layout.
 */
internal class NotificationHandler(val holder: NotificationContext) : (Donations.DelayedNotification) -> Unit {
   override fun invoke(notification: Donations.DelayedNotification) {
      val activity: Activity? = this.holder.activityRef.get()
      // With no activity, the notification is dropped without any effect.
      if (activity != null) {
         SupercellId.updateSharedServices()
         if (this.holder.queue.matchesCurrentAccount(notification)) {
            var dialog: NotificationDialog? = this.holder.queue.dialogRef?.get()
            if (dialog == null) {
               dialog = NotificationDialog(activity)
               this.holder.queue.dialogRef = WeakReference(dialog)
               // The dismiss listener clears this reference, so a dismissed dialog is replaced on
               // the next call.
               dialog.setOnDismissListener(DismissListener(this))
               dialog.show()
            }

            val shownItem = dialog.items.firstOrNull { it.notification == notification }

            // A notification that is already shown or already waiting is not added a second time.
            if (shownItem == null && !dialog.pendingNotifications.contains(notification)) {
               // At most four notifications are shown at once, the rest wait
               if (dialog.items.size >= 4) {
                  dialog.pendingNotifications.add(notification)
               } else if (dialog.items.size > 0) {
                  dialog.addToExisting(notification)
               } else {
                  // If no item can be created for this notification, nothing is shown.
                  val item = dialog.createItem(notification) ?: return
                  dialog.items.add(item)
                  dialog.relayout()
                  val view: android.view.View = item.inflate(dialog.inflater, dialog.findViewById<FrameLayout>(R.id.root))
                  dialog.findViewById<FrameLayout>(R.id.root).addView(view, 0)
                  item.bindView(view)
                  item.handlers = ItemHandlers(view, ItemAction(dialog, item), ItemRemoval(item))
                  // The view starts fully transparent, and the show animator is handed over to run
                  // after layout.
                  view.setAlpha(0.0F)
                  ButtonStyler.afterLayout(view, ShowAnimator(view, item, view))
               }
            } else {
               notification.toString()
            }
         }
      }
   }
}
