/*
 * Decides whether a conversation's pending resolution question or its rating has lapsed. Both
 * checks parse the conversation's updatedAt to milliseconds, compare it with the current server
 * timestamp, and require it to be more than seven days old. The rating check also needs a closed
 * state and a rating not yet SUBMITTED_SYNCED.
 */
package rules;

import app.csat.CsatState;
import app.time.TimeUtils;
import conversation.Conversation;
import platform.Platform;
import state.IssueState;

/**
 * A resolution question unanswered for a week expires, and so does the rating of a conversation
 * that ended a week ago; both against the server's clock (this clock plus the server time delta).
 */
public class ConversationRules {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    public static final long EXPIRY_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The five states after which a conversation counts as closed; in any other state
     * isCsatExpired stays false.
     */
    public static boolean isClosedState(IssueState state) {
        return state == IssueState.RESOLUTION_ACCEPTED || state == IssueState.RESOLUTION_EXPIRED
                || state == IssueState.REJECTED || state == IssueState.CLOSED || state == IssueState.ARCHIVED;
    }

    public static boolean isResolutionExpired(Platform platform, Conversation conversation) {
        return isOlderThanExpiry(platform, conversation.updatedAt);
    }

    public static boolean isCsatExpired(Platform platform, Conversation conversation) {
        return conversation.csatState != CsatState.SUBMITTED_SYNCED && isClosedState(conversation.state)
                && isOlderThanExpiry(platform, conversation.updatedAt);
    }

    private static boolean isOlderThanExpiry(Platform platform, String timestamp) {
        long serverNow = TimeUtils.getCurrentTimestamp(platform).second;
        long at = TimeUtils.parseMillis(timestamp);
        // An updatedAt that parses to 0 or less never expires. The comparison is strict, so a gap
        // of exactly 604,800,000 ms is not expired and 604,800,001 is.
        return at > 0 && serverNow - at > EXPIRY_MILLIS;
    }
}
