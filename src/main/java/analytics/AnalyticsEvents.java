package analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The SDK's analytics events with their data, kept in order until they are sent. */
public class AnalyticsEvents {

    public final List<Map<String, Object>> pending = new ArrayList<>();

    public synchronized void pushEvent(AnalyticsEvent event, Map<String, Object> data) {
        data.put("event", event.name());
        pending.add(data);
    }
}
