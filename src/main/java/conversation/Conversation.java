/*
 * Extends the base conversation entity with the backend's issue fields and two checks that read
 * them. isActive rejects every state ConversationRules calls closed, plus RESOLUTION_REJECTED and
 * AUTHOR_MISMATCH.
 */
package conversation;

import app.model.ChatItem;
import rules.ConversationRules;
import state.IssueState;

import java.util.List;

/**
 * An entity.ConversationUser with the fields that the backend's conversation resource brings and the
 * poll merges (issueType "issue" or "preissue").
 */
public class Conversation extends entity.ConversationUser {
    public String issueId;
    public String preIssueId;
    public String issueType;
    public String createdAt;
    public String updatedAt;
    public long lastUserActivityTime;
    public long epochCreatedAt;
    public String statusMessage;
    public String requestId;
    public boolean redacted;
    public int csatRating;
    public String csatFeedback;
    public long lastSyncedAt;
    public boolean pendingUserAction;
    // the bot's smart intent that the user is choosing from
    public intent.SmartIntentTree smartIntent;
    // the same list as items, under the name the poll uses
    public final List<ChatItem> messages = items;

    public boolean isPreissue() {
        // The constant goes first, so a null issueType gives false instead of throwing.
        return "preissue".equals(issueType);
    }

    // still open to the user's messages
    public boolean isActive() {
        return !ConversationRules.isClosedState(state) && state != IssueState.RESOLUTION_REJECTED
                && state != IssueState.AUTHOR_MISMATCH;
    }
}
