/*
 * Creates a user message from typed text and sends it in the current conversation. The id and
 * timestamp come together from the platform. The message is tied to the conversation by the user's
 * local id and given the sender's metadata. It is then stored, added to the conversation and sent,
 * in that order.
 */
package app.conversation2;

import app.conversation.ConversationSender;
import domain.Task;
import entity.ConversationUser;
import app.model.Author;
import app.model.MessageWithStatus;
import app.model.UserMessage;
import app.time.TimeUtils;

public class SendMessageTask extends Task {

    public final ConversationController viewModel;
    public final String body;

    public SendMessageTask(final ConversationController viewModel, final String body) {
        this.viewModel = viewModel;
        this.body = body;
    }

    @Override
    public void run() {
        final ConversationSender sender = viewModel.sender;
        final ConversationUser user = viewModel.conversationProvider.getCurrent();

        final com.helpshift.util.Pair<String, Long> idAndTimestamp = TimeUtils.getIdAndTimestamp(sender.platform);
        final String messageId = idAndTimestamp.first;
        final long nowInMillis = idAndTimestamp.second;
        // The author is always the local mobile user, with an empty id.
        final Author author = new Author("mobile", "", Author.AuthorType.LOCAL_USER);
        final MessageWithStatus message = new UserMessage(body, messageId, nowInMillis, author);
        message.conversationLocalId = user.localId;
        message.setMetadata(sender.getMetadata(user));
        // Stored first, then added to the conversation, and only then sent.
        sender.messageStore.insert(message);
        sender.addMessage(user, message);
        sender.sendMessage(user, message);
    }

}
