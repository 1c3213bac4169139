package app.conversation2;

import app.model.ChatItem;
import app.model.SeparatorItem;
import domain.Task;
import app.util.CollectionUtils;
import java.util.List;

public class AppendMessagesTask extends Task {

    public final ConversationModel model;
    public final List messages;

    public AppendMessagesTask(final ConversationModel model, final List messages) {
        this.model = model;
        this.messages = messages;
    }

    /**
     * messages must not be empty, because its last element is read first. The caller's list is
     * also modified.
     */
    @Override
    public void execute() {
        // we use lastNewItem/firstOldItem to correctly understand group boundaries plus the
        // date separator
        ChatItem lastNewItem = (ChatItem) messages.get(messages.size() - 1);

        ChatItem firstOldItem = null;
        if (!CollectionUtils.isEmpty(model.messages)) {
            firstOldItem = model.messages.get(0);
        }

        boolean isShowConversationInfoScreenEnabled = model.dispatcher.settings.isEnabled("showConversationInfoScreen");
        List<SeparatorItem> separators =
                model.createItemsBetween(lastNewItem, firstOldItem, false, isShowConversationInfoScreenEnabled);
        // Separators for the junction go at the end of the new block, so the block and its
        // separators are inserted at index 0 in one step.
        messages.addAll(separators);

        // Counts the separators too, so the insert notification covers every added row.
        int newMessagesCount = messages.size();

        model.messages.addAll(0, messages);

        if (model.listener != null) {
            ((ConversationController) model.listener).notifyItemRangeInserted(0, newMessagesCount);
        }

        // separator requires update if date changes because of new messages
        boolean changed = model.updateSeparatorAt(newMessagesCount - 1);
        // group items might also need updating
        int toIndex = newMessagesCount + 1;
        // Covers the last new item and the two after it. Example: 3 new rows give indices 2 to 4.
        com.helpshift.util.Pair<Integer, Integer> range = model.computeChangedRange(model.messages, newMessagesCount - 1, toIndex);

        // Update the view for elements that have changed.
        if (changed) {
            // A marker change shifts positions, so a range notification would be wrong.
            model.scheduleRefresh();
        } else if (range != null) {
            if (model.listener != null) {
                // Only spans ending inside the list are reported.
                if (range.first >= 0 && range.second - range.first + 1 > 0) {
                    if(range.second < model.messages.size()) {
                        ((ConversationController) model.listener).notifyItemRangeChanged(range.first, range.second - range.first + 1);
                    }
                }
            }
        }
    }
}
