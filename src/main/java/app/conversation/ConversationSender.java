/*
 * Sits between the chat and its store: it tracks which conversations are selected, ties chat items
 * to their conversation and marks them read, and sends messages, attachments, actions and bot
 * replies through messageStore. messageStore and platform are public fields set after
 * construction, and the send and reply methods need them.
 */
package app.conversation;

import app.model.BaseIssue;
import app.model.ChatItem;
import app.model.MessageWithStatus;
import dispatch.TaskDispatcher;
import entity.ConversationUser;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import platform.AppConfig;
import utils.ConversationUtils;
import app.util.TextAndViewUtils;
import conversation.Conversation;
import manager.ConversationManager;
import platform.AndroidPlatform;

/** Sends the user's messages of the current conversation and keeps its items tied to it. */
public class ConversationSender {

    public final TaskDispatcher dispatcher;
    public final AppConfig appConfig;
    public ConversationUser conversation;
    /**
     * A concurrent set of conversation ids, so selection can change from any thread.
     */
    public final Set<Long> selected = ConcurrentHashMap.newKeySet();
    // where the messages are stored and sent, and the platform whose clock they take
    public ConversationManager messageStore;
    public AndroidPlatform platform;

    public ConversationSender(TaskDispatcher dispatcher, AppConfig appConfig) {
        this.dispatcher = dispatcher;
        this.appConfig = appConfig;
    }

    // messages are fetched only for conversations that the server knows
    public boolean shouldFetchMessages(ConversationUser conversation) {
        return conversation.isPollable();
    }

    public boolean isSelected(ConversationUser conversation) {
        // A null conversation counts as not selected.
        return conversation != null && selected.contains(conversation.conversationId);
    }

    public void setSelected(ConversationUser conversation, boolean isSelected) {
        if (isSelected) {
            selected.add(conversation.conversationId);
        } else {
            selected.remove(conversation.conversationId);
        }
    }

    public void setConversation(ConversationUser conversation) {
        this.conversation = conversation;
    }

    // the items of a selected conversation count as read
    public void applyChatItem(ChatItem item, boolean isSelected) {
        // Only BaseIssue items carry a read flag; others pass unchanged, and nothing is marked
        // unread here.
        if (isSelected && item instanceof BaseIssue) {
            ((BaseIssue) item).read = true;
        }
    }

    public void attachItem(ConversationUser conversation, ChatItem item) {
        // Only MessageWithStatus items take the conversation's localId; other items are left
        // alone.
        if (item instanceof MessageWithStatus) {
            ((MessageWithStatus) item).conversationLocalId = conversation.localId;
        }
    }

    // puts a loaded conversation's items in order and ties them to it
    public void prepare(ConversationUser conversation) {
        ConversationUtils.sort(conversation.items);
        for (ChatItem item : conversation.items) {
            attachItem(conversation, item);
        }
    }

    // the backend has the conversation
    public boolean isIssueFiled(ConversationUser conversation) {
        // A blank issueId means the backend has not filed it; the argument must be a Conversation
        // for the cast.
        return !TextAndViewUtils.isBlank(((Conversation) conversation).issueId);
    }

    // what a message carries besides its text: the configuration's custom metadata
    public Object getMetadata(ConversationUser conversation) {
        // Read from the support SDK's static config map under a fixed key; every conversation gets
        // the same object.
        return com.helpshift.support.Support.config.get("hs-custom-metadata");
    }

    public void addMessage(ConversationUser conversation, MessageWithStatus message) {
        // Only adds to the in-memory list; nothing is stored or sent here.
        conversation.items.add(message);
    }

    public void sendMessage(ConversationUser conversation, MessageWithStatus message) {
        // Hands the message to messageStore, which must be set before this call.
        messageStore.sendMessage(conversation, message);
    }

    public void sendAttachment(ConversationUser conversation, app.model.AttachmentMessage message, boolean retry) {
        messageStore.sendAttachment(conversation, message);
    }

    public void sendAction(ConversationUser conversation, model.ActionMessage message) {
        // Actions travel as ordinary messages through the same store call.
        messageStore.sendMessage(conversation, message);
    }

    // the reply to a bot's input request
    public void sendReply(ConversationUser conversation, String text, model.InputRequest request, boolean retry) {
        com.helpshift.util.Pair<String, Long> now = app.time.TimeUtils.getCurrentTimestamp(platform);
        // The reply is written as the local user and carries the input request's serverId, so it
        // answers that request.
        messages.ConversationMessage reply = new messages.ConversationMessage(text, now.first, now.second,
                new app.model.Author("mobile", "", app.model.Author.AuthorType.LOCAL_USER), request.serverId, 1);
        reply.conversationLocalId = conversation.localId;
        // Stored before sending, the same order PostMessageTask keeps.
        messageStore.insert(reply);
        messageStore.sendMessage(conversation, reply);
    }

    // runs a task of the conversation in the background
    public void send(domain.Task task) {
        // Runs the task off the UI thread through the dispatcher.
        dispatcher.runAsync(task);
    }

    // the chat shows the user's conversation again
    public void notifyUser(ConversationUser user) {
        // refreshView runs on the UI thread, where view changes must happen.
        dispatcher.runOnUi(user::refreshView);
    }

    public boolean canReply(ConversationUser conversation) {
        // Null, closed or resolved conversations take no reply.
        return conversation != null && !conversation.closed && !conversation.isResolved();
    }
}
