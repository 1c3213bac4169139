/*
 * A Task that builds a local-user message answering item, inserts it into the sender's store and
 * sends it; the sender's platform and messageStore must be set before execute runs.
 */
package app.conversation;

import app.model.Author;
import app.model.ChatItem;
import app.time.TimeUtils;
import domain.Task;
import entity.ConversationUser;
import messages.ConversationMessage;

/** Posts the user's answer to the agent's message item (the FAQ suggestion that the user opened). */
public class PostMessageTask extends Task {
    public final ConversationSender sender;
    public final ChatItem item;
    public final ConversationUser conversation;
    public final String text;
    // what the answer carries (a payload's JSON)
    public final String payload;

    public PostMessageTask(ConversationSender sender, ChatItem item, ConversationUser conversation, String text,
            String payload) {
        this.sender = sender;
        this.item = item;
        this.conversation = conversation;
        this.text = text;
        this.payload = payload;
    }

    @Override
    public void execute() {
        com.helpshift.util.Pair<String, Long> now = TimeUtils.getIdAndTimestamp(sender.platform);
        // The message points at item's serverId, which ties the answer to the agent's message.
        ConversationMessage message = new ConversationMessage(text, now.first, now.second,
                new Author("mobile", "", Author.AuthorType.LOCAL_USER), item.serverId, 1);
        // The conversation's localId ties the new row to it.
        message.conversationLocalId = conversation.localId;
        message.payload = payload;
        // Inserted first, then sent through the sender, the same order sendReply keeps.
        sender.messageStore.insert(message);
        sender.sendMessage(conversation, message);
    }
}
