/*
 * Names the footer kinds as bare constants, with no fields or behaviour.
 */
package model;

/** What the chat shows below the messages instead of the reply box. */
public enum FooterState {
    NONE,
    CSAT_RATING,
    START_NEW_CONVERSATION,
    ARCHIVAL_MESSAGE,
    AUTHOR_MISMATCH,
    REJECTED_MESSAGE,
    CONVERSATION_ENDED_MESSAGE,
    REDACTED_STATE,
}
