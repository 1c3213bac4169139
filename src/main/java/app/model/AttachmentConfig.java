package app.model;

import analytics.AnalyticsEvents;
import events.ActionEventDispatcher;

/**
 * What the chat's rows with actions reach: the host's action callback and the analytics events; and the
 * MIME types of the files that the user may send.
 */
public class AttachmentConfig {

    public static class AllowedTypes {
        /**
         * Wrapped in an ArrayList because List.of is immutable. getTypes returns this same list,
         * so a type added through it is seen by every holder of this config.
         */
        public final java.util.List<String> types = new java.util.ArrayList<>(java.util.List.of("image/*"));

        public java.util.List<String> getTypes() {
            return types;
        }
    }

    public final ActionEventDispatcher eventDispatcher;
    public final AnalyticsEvents analytics;
    public final AllowedTypes allowedTypes = new AllowedTypes();

    public AttachmentConfig(ActionEventDispatcher eventDispatcher, AnalyticsEvents analytics) {
        this.eventDispatcher = eventDispatcher;
        this.analytics = analytics;
    }
}
