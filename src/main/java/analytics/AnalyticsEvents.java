package analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The support SDK's analytics events with their data, kept in order until they are sent; the ID SDK's kinds of button. */
public class AnalyticsEvents {

    /** The kinds of button in the ID SDK's window; a button's ordinal goes to ButtonStyler with it. */
    public enum ButtonType { BUTTON_01, TAB_SWITCH, CANCEL_BUTTON_01 }

    public final List<Map<String, Object>> pending = new ArrayList<>();

    public synchronized void pushEvent(AnalyticsEvent event, Map<String, Object> data) {
        data.put("event", event.name());
        pending.add(data);
    }
}
