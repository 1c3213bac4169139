/*
 * A process-wide queue of event names guarded by the class lock: record appends, take empties it.
 */
package analytics;

import java.util.ArrayList;
import java.util.List;

/** The support SDK's analytics: events wait here until the next request to the backend takes them. */
public final class SupportAnalytics {
    private static final List<String> pending = new ArrayList<>();

    private SupportAnalytics() {
    }

    public static void record(AnalyticsEvent event) {
        // Stores the enum name, so both overloads queue plain strings.
        record(event.name());
    }

    public static synchronized void record(String event) {
        pending.add(event);
    }

    /** The waiting events, comma-separated (null when none); they are no longer waiting. */
    public static synchronized String take() {
        // Join and clear share one lock, so no concurrently recorded event is lost; [A, B] gives
        // "A,B".
        String events = pending.isEmpty() ? null : String.join(",", pending);
        pending.clear();
        return events;
    }
}
