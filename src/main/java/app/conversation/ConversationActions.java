/*
 * The calls the conversation list view makes on its model: reading rows, checking state and
 * scheduling the next poll.
 */
package app.conversation;

import entity.ConversationUser;
import java.util.List;

/** What the conversation list view asks of its model. */
public interface ConversationActions {

    List<ConversationItem> getConversationItems();

    boolean isCurrentConversation(ConversationUser conversation);

    boolean isPolling();

    boolean isActive();

    void scheduleConversationPoll();
}
