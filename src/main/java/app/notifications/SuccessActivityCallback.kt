/*
 * Activity-side success handler: when the timeout has already cancelled the deferred, it wraps the
 * result in a deferred notification and schedules it on the UI thread. Otherwise it does nothing.
 */
package app.notifications

import android.app.Activity
import app.enummap.Donations
import app.notification.Outcome
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

class SuccessActivityCallback<T>(private val deferred: CompletableDeferred<Boolean>, private val donation: Donations.DelayedNotification.Deferrable<T>) : (Activity, T) -> Unit {

    override fun invoke(activity: Activity, result: T) {
        if (deferred.isCancelled) {
            val deferredNotification = donation.defer(Outcome.Success(result))
            activity.runOnUiThread(DelayedShowRunnable(WeakReference(activity), deferredNotification))
        }
    }
}
