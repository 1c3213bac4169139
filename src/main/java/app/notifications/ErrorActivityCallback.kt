/*
 * Activity-side failure handler: only when the timeout has already cancelled the deferred does it
 * wrap the error in a deferred notification and schedule it on the UI thread.
 */
package app.notifications

import android.app.Activity
import app.enummap.Donations
import app.notification.Outcome
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

class ErrorActivityCallback<T>(private val deferred: CompletableDeferred<Boolean>, private val donation: Donations.DelayedNotification.Deferrable<T>) : (Activity, Exception) -> Unit {

    override fun invoke(activity: Activity, result: Exception) {
        if (deferred.isCancelled) {
            val deferredNotification = donation.defer(Outcome.Failure(result))
            activity.runOnUiThread(DelayedShowRunnable(WeakReference(activity), deferredNotification))
        }
    }
}
