/*
 * Queues one event name count times in SupportAnalytics; a count of zero or less records nothing.
 */
package app.analytics;

import analytics.SupportAnalytics;

/** Records what the user chose in a form as analytics events of the SDK (count times). */
public class EventRecorder {

    public void record(String event, int count) {
        for (int i = 0; i < count; i++) {
            SupportAnalytics.record(event);
        }
    }
}
