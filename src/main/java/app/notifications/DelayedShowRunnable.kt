/*
 * After 500 ms on the calling thread's looper, hands the deferred notification to the shared
 * notification service, unless the weakly held activity is gone by then.
 */
package app.notifications

import android.app.Activity
import android.os.Handler
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference
import app.enummap.Donations

class DelayedShowRunnable(private val activityRef: WeakReference<Activity>, private val callback: Donations) : Runnable {
    override fun run() {
        Handler().postDelayed({
            activityRef.get()?.let { activity ->
                SupercellId.sharedServices.notifications.handleNotification(activity, callback)
            }
        }, 500)
    }
}
