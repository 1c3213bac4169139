/*
 * Enumerates the footer kinds a conversation can be in, as bare constants with no fields or logic.
 */
package messages;

/** What the chat shows below the messages, as the conversation's state decides. */
public enum ConversationFooterState {
    NONE,
    CSAT_RATING,
    START_NEW_CONVERSATION,
    ARCHIVAL_MESSAGE,
    AUTHOR_MISMATCH,
    REJECTED_MESSAGE,
    CONVERSATION_ENDED_MESSAGE,
    REDACTED_STATE,
}
