package app.notifications

import android.app.Activity
import android.os.Handler
import com.sellerex.id.SupercellId
import app.enummap.Donations
import java.lang.ref.WeakReference

/**
 * Presents the flow on the referenced activity after a short delay, if the activity is still alive.
 */
class DelayedPresentTask(val activityRef: WeakReference<Activity>, val flow: Donations) : Runnable {

    override fun run() {
        Handler().postDelayed({
            activityRef.get()?.let { activity ->
                SupercellId.sharedServices.notifications.handleNotification(activity, flow)
            }
        }, 500)
    }

}
