/*
 * Event kinds whose enum names become the strings SupportAnalytics queues.
 */
package analytics;

/** Events the support SDK reports. */
public enum AnalyticsEvent {
    ACTION_CARD_CLICKED,
    CSAT_REQUESTED,
}
