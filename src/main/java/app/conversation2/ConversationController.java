package app.conversation2;

import app.conversation.ConversationRenderer;
import app.csat.CsatState;
import entity.ConversationUser;
import messages.ConversationMessage;
import app.model.ChatItem;
import app.ui.ChatAdapter;
import java.util.ArrayList;
import ui.ReplyWidget;
import java.util.HashMap;
import java.util.Map;

/**
 * The one controller behind the open chat (app.ui.ConversationController and manager.ConversationController
 * point here): listens to its ConversationModel and tells the list adapter what changed.
 */
public class ConversationController implements ConversationListener {

    public final ConversationModel conversation;
    public ChatAdapter adapterHandle;
    public ConversationRenderer renderer;
    // the reply field: whether the user may type
    public final ReplyWidget inputState = new ReplyWidget();
    public boolean agentPresent;
    public ChatItem lastMessage;
    public long lastReadTimestamp;
    public ConversationMessage agentMessage;
    public CsatState csatState = CsatState.NONE;

    public ConversationController(ConversationModel conversation) {
        this.conversation = conversation;
        if (conversation.messages == null) {
            conversation.messages = new ArrayList<>();
        }
        conversation.listener = this;
    }

    public void notifyItemRangeInserted(int start, int count) {
        if (adapterHandle != null) {
            adapterHandle.notifyItemRangeInserted(start, count);
        }
    }

    public void notifyItemRangeChanged(int start, int count) {
        if (adapterHandle != null) {
            adapterHandle.notifyItemRangeChanged(start, count);
        }
    }

    // a rating is asked for once per conversation
    public boolean shouldShowCsat(ConversationUser conversation) {
        return conversation.csatState == CsatState.NONE;
    }

    public void setResolutionRejected(ConversationUser conversation, boolean rejected) {
        conversation.resolutionRejected = rejected;
    }

    public void notifyInputStateChanged() {
        if (renderer != null) {
            renderer.inputEnabled = inputState.enabled;
        }
    }

    public void onAgentPresent() {
        agentPresent = true;
    }

    public void onAgentAbsent() {
        agentPresent = false;
    }

    // the list changed: remember its last row
    public void onUpdated() {
        int size = conversation.messages.size();
        lastMessage = size == 0 ? null : conversation.messages.get(size - 1);
    }

    @Override
    public void refresh() {
        if (adapterHandle != null) {
            adapterHandle.refresh();
        }
    }

    @Override
    public void clear() {
        conversation.messages.clear();
        refresh();
    }

    @Override
    public void setLastRead(long lastMessageTimestampForReadReceipt) {
        lastReadTimestamp = lastMessageTimestampForReadReceipt;
    }

    @Override
    public void showAgent(ConversationMessage agentMessagePayload) {
        agentMessage = agentMessagePayload;
    }

    @Override
    public void hide() {
        agentMessage = null;
    }

    @Override
    public void showCsat(CsatState state) {
        csatState = state;
    }

    @Override
    public void setMessages(ArrayList response) {
        conversation.setMessages(response, false);
    }

    // whether the chat screen shows it (the poll leaves the resolution UI to an open chat)
    public boolean visible;

    public boolean isVisible() {
        return visible;
    }

    // the messages on screen by their local id (as text), for the poll to pair them with its answers
    public Map<String, ChatItem> getMessageIdMap(ConversationUser user) {
        Map<String, ChatItem> ids = new HashMap<>();
        for (ChatItem item : conversation.messages) {
            if (item.localId != null) {
                ids.put(String.valueOf(item.localId), item);
            }
        }
        return ids;
    }
}
