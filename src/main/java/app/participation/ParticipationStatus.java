/*
 * Two participation states, UNKNOWN then REJECTED, in that ordinal order.
 */
package app.participation;

public enum ParticipationStatus {
    UNKNOWN,
    REJECTED,
}
