package app.conversation;

import app.model.BaseIssue;
import app.model.ChatItem;
import app.model.Message2;
import dispatch.TaskDispatcher;
import entity.ConversationUser;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import platform.AppConfig;
import utils.ConversationUtils;

/** Sends the user's messages of the current conversation and keeps its items tied to it. */
public class ConversationSender {

    public final TaskDispatcher dispatcher;
    public final AppConfig appConfig;
    public ConversationUser conversation;
    public final Set<Long> selected = ConcurrentHashMap.newKeySet();

    public ConversationSender(TaskDispatcher dispatcher, AppConfig appConfig) {
        this.dispatcher = dispatcher;
        this.appConfig = appConfig;
    }

    // messages are fetched only for conversations that the server knows
    public boolean shouldFetchMessages(ConversationUser conversation) {
        return conversation.isPollable();
    }

    public boolean isSelected(ConversationUser conversation) {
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
        if (isSelected && item instanceof BaseIssue) {
            ((BaseIssue) item).read = true;
        }
    }

    public void attachItem(ConversationUser conversation, ChatItem item) {
        if (item instanceof Message2) {
            ((Message2) item).conversationLocalId = conversation.localId;
        }
    }

    // puts a loaded conversation's items in order and ties them to it
    public void prepare(ConversationUser conversation) {
        ConversationUtils.sort(conversation.items);
        for (ChatItem item : conversation.items) {
            attachItem(conversation, item);
        }
    }

    public boolean canReply(ConversationUser conversation) {
        return conversation != null && !conversation.closed && !conversation.isResolved();
    }
}
