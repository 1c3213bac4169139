/*
 * Sends Google Analytics hits (events, screen views and custom dimensions) through one tracker per
 * tracking ID. Every public call only launches a coroutine on a single shared background thread,
 * so callers never block and hits go out in launch order. The tracker is built lazily on the first
 * hit and cached in the companion object, so instances with the same tracking ID share one
 * tracker.
 */
package analytics

import android.content.Context
import app.util.synchronizedLazy as createLazy
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class Analytics constructor(
        private val context: Context,
        private val gaTrackingId: String,
        private val debugEnabled: Boolean
) {
    /**
     * Built on the first read through getTracker, which runs on the analytics thread, not in the
     * constructor.
     */
    private val tracker = createLazy { createTracker(gaTrackingId) }

    companion object {

        /**
         * One thread shared by all instances, so tracker use and sends are serialized across the
         * whole app.
         */
        private val CONTEXT: ExecutorCoroutineDispatcher = newSingleThreadContext("ExampleId Analytics")

        /**
         * Holds only the latest tracker: an instance with another ID replaces it, and a later
         * instance with the first ID then builds a new tracker.
         */
        private var cachedTracker: Pair<String, Tracker>? = null

        private fun getTracker(analytics: Analytics) = analytics.tracker.value
    }

    /**
     * Label and value are set only when non-null, and endEvent adds the "end" marker; for example
     * value 42 is sent as the text "42".
     */
    fun trackEvent(category: String,
                   action: String,
                   label: String? = null,
                   value: Long? = null,
                   endEvent: Boolean = false) {
        GlobalScope.launch(CONTEXT) {
            val builder = HitBuilders.EventBuilder(category, action)

            label?.let { builder[""] = it }

            value?.let { builder[""] = value.toString() }

            if (endEvent) builder[""] = "end"

            getTracker(this@Analytics).send(builder.build())
        }
    }

    /** What happened to a notification (action), named by its tag. */
    fun log(action: String, tag: String?) = trackEvent("Notification", action, tag)

    /** A tap on one of the SDK's kinds of button. */
    fun trackButton(type: AnalyticsEvents.ButtonType) = trackEvent("Button", "click", type.name)

    /** A tap on a button of that kind (trackButton's other name). */
    fun track(button: AnalyticsEvents.ButtonType) = trackButton(button)

    /**
     * Same as trackButton, as an overload of trackEvent.
     */
    fun trackEvent(button: AnalyticsEvents.ButtonType) = trackButton(button)

    fun trackView(name: String) {
        GlobalScope.launch(CONTEXT) {
            // The screen name is set on the tracker itself, not the hit, so it stays set for later
            // hits from this tracker.
            getTracker(this@Analytics)[""] = name
            getTracker(this@Analytics).send((HitBuilders.ScreenViewBuilder().build()))
        }
    }

    fun setDimension(dimensionIndex: Int, value: String) {
        GlobalScope.launch(CONTEXT) {
            // The key is the index as text, for example 3 gives "3".
            getTracker(this@Analytics)["" + dimensionIndex] = value
        }
    }


    /**
     * Re-uses the cached tracker instance if it was created for the same tracking ID.
     */
    private fun createTracker(trackingId: String): Tracker {
        // Locks the companion object, because cachedTracker is shared by every instance.
        return synchronized(Analytics) {
            cachedTracker
                ?.takeIf { it.first == trackingId }
                ?.second
                ?: run {
                    val tracker = GoogleAnalytics.getInstance(context.applicationContext).newTracker(trackingId)

                    tracker[""] = "1"

                    if (debugEnabled) tracker[""] = 1.0.toString()

                    cachedTracker = Pair(trackingId, tracker)

                    tracker
                }
        }
    }
}
