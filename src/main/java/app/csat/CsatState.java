/*
 * A rating starts at NONE, which shouldShowCsat requires before asking.
 */
package app.csat;

/** Where a conversation's rating stands. */
public enum CsatState {
    NONE,
    SUBMITTED_SYNCED,
    EXPIRED,
}
