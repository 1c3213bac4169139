package app.notification

import android.content.DialogInterface

/**
 * On dismiss, clears the queue's dialog reference, so the next notification creates a new dialog.
 */
internal class DismissListener(private val owner: NotificationHandler) : DialogInterface.OnDismissListener {
   override fun onDismiss(dialog: DialogInterface?) {
      this.owner.holder.queue.dialogRef = null
   }
}
