package app.notification

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

/**
 * Stores the owner's unmute date in the NotificationQueue preferences as epoch milliseconds, but
 * only while that date still lies in the future; otherwise it removes the entry. The change is
 * applied asynchronously and the editor is returned.
 */
internal class UnmuteDataSaver(private val owner: NotificationQueue) : () -> SharedPreferences.Editor {
   override fun invoke(): SharedPreferences.Editor {
      val editor: SharedPreferences.Editor = this.owner.context
         .getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
         .edit()
      val unmuteDate: Date? = this.owner.unmuteDate
      // Only a mute that has not yet expired is persisted
      val activeDate: Date?
      if (unmuteDate != null && unmuteDate.after(Date())) {
         activeDate = unmuteDate
      } else {
         activeDate = null
      }

      if (activeDate != null) {
         editor.putLong("unmuteData", activeDate.getTime())
      } else {
         editor.remove("unmuteData")
      }

      editor.apply()
      // The returned editor has already been applied, so any further edits need another apply or
      // commit.
      return editor
   }
}
