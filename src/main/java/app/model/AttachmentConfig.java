package app.model;

import analytics.AnalyticsEvents;
import events.ActionEventDispatcher;

/** What the chat's rows with actions reach: the host's action callback and the analytics events. */
public class AttachmentConfig {

    public final ActionEventDispatcher eventDispatcher;
    public final AnalyticsEvents analytics;

    public AttachmentConfig(ActionEventDispatcher eventDispatcher, AnalyticsEvents analytics) {
        this.eventDispatcher = eventDispatcher;
        this.analytics = analytics;
    }
}
