/*
 * Turns an event push into a SupportAnalytics entry and holds the ButtonType kinds.
 */
package analytics;

import java.util.Map;

/** The support SDK's analytics events (they go to SupportAnalytics, sent with the next request); the ID SDK's kinds of button. */
public class AnalyticsEvents {

    /** The kinds of button in the ID SDK's window; a button's ordinal goes to ButtonStyler with it. */
    public enum ButtonType { BUTTON_01, TAB_SWITCH, CANCEL_BUTTON_01 }

    /**
     * Queues the event's name until SupportAnalytics.take hands it to the next request.
     */
    public void pushEvent(AnalyticsEvent event, Map<String, Object> data) {
        SupportAnalytics.record(event);
    }
}
