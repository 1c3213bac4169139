package app.conversation2;

import app.model.ChatItem;
import app.model.SeparatorItem;
import domain.Task;
import app.util.CollectionUtils;
import java.util.List;

// Adds the header items (date and agent info) in front of the first message
public class LoadPreviousTask extends Task {

    public final ConversationModel model;

    public LoadPreviousTask(final ConversationModel model) {
        this.model = model;
    }

    @Override
    public void execute() {
        // An empty list has no first message to put headers in front of.
        if (model.messages.size() == 0) return;
        ChatItem first = model.messages.get(0);
        // the header items are already there
        if (first instanceof SeparatorItem) return;
        boolean isShowConversationInfoScreenEnabled = model.dispatcher.settings.isEnabled("showConversationInfoScreen");
        // prev is null, so no session marker is made. containsUnread true still yields a date
        // marker, and an agent notice when allowed.
        List<SeparatorItem> items = model.createItemsBetween(null, first, true, isShowConversationInfoScreenEnabled);
        // Empty when the first message's session is active.
        if (CollectionUtils.isEmpty(items)) return;
        // add items to the messages list
        model.messages.addAll(0, items);
        if (model.listener != null) {
            ((ConversationController) model.listener).notifyItemRangeInserted(0, items.size());
        }
    }
}
