/*
 * Three callbacks, one per kind of change: the conversation itself, messages added, and messages
 * updated with the old and new lists side by side.
 */
package poller;

import app.model.ChatItem;
import conversation.Conversation;

import java.util.List;

/** Told by the poller what a poll changed, after the merge into the local conversation. */
public interface PollChangeListener {
    void onConversationUpdated(Conversation local, Conversation remote);

    void onMessagesAdded(Conversation conversation, List<ChatItem> messages);

    void onMessagesUpdated(List<ChatItem> oldMessages, List<ChatItem> updatedMessages);
}
