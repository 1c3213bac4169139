// Interim: the "my code" info popup that HeadFragment2's info button opens, until the friends issue
// writes it; then delete. Shows nothing.
package app.popup

import android.app.Activity
import android.view.View

object InfoPopup {
    fun show(activity: Activity, anchor: View) {}
}
