/*
 * Applies a message to the model's list, which must stay in timestamp order. A message found by
 * equality that still fits between its neighbours stays put: its separator and group flags are
 * repaired, then either the affected range or the whole view is refreshed. One that no longer fits
 * is removed, its old neighbours repaired, and it is reinserted with insertSorted before a full
 * refresh. A new message is inserted sorted, checked for agent presence and followed by a full
 * refresh.
 */
package app.conversation2;

import app.model.ChatItem;
import domain.Task;
import java.util.ArrayList;
import java.util.Collections;

// Re-positions a changed message in the list, or inserts it if it is not there yet
public class MessageUpdateTask extends Task {

    public final ConversationModel model;
    public final ChatItem message;

    public MessageUpdateTask(ConversationModel model, ChatItem message){
        this.model = model;
        this.message = message;
    }

    @Override
    public void execute() {
        if (model.messages.contains(message)) {
            int index = model.messages.indexOf(message);
            if (index != -1) {
                ChatItem oldMessage = model.getItemAt(index);
                // the message is still in timestamp order with its neighbours
                boolean inOrder =
                        oldMessage == null ||
                                (model.getItemAt(index - 1) == null ||
                                        oldMessage.timestamp >= model.getItemAt(index - 1).timestamp) &&
                                        (model.getItemAt(index + 1) == null ||
                                                oldMessage.timestamp <= model.getItemAt(index + 1).timestamp);
                if (inOrder) {
                    // When a marker was added or removed, later indices have shifted, so the whole
                    // view is refreshed instead of a range.
                    boolean separatorExpandedOrCollapsed = model.updateSeparatorAt(index);

                    com.helpshift.util.Pair<Integer, Integer> range1 = model.computeChangedRange(model.messages, index - 1, index + 1);
                    if (separatorExpandedOrCollapsed) {
                        model.scheduleRefresh();
                    } else {
                        int start = index;
                        int end = index;
                        if (range1 != null) {
                            // The notified span covers the message itself and any neighbours whose
                            // group flags changed.
                            start = Math.min(index, range1.first);
                            end = Math.max(index, range1.second);
                        }

                        if (model.listener != null) {
                            if(start <= end && end < model.messages.size()) {
                                ((ConversationController) model.listener).notifyItemRangeChanged(start, end - start + 1);
                            }
                        }
                    }
                } else {
                    // Removing first and repairing the neighbours keeps the list sorted, which the
                    // binary search in insertSorted needs.
                    model.messages.remove(index);
                    model.updateSeparatorAt(index - 1);
                    model.computeChangedRange(model.messages, index - 1, index + 1);
                    model.insertSorted(message);
                    model.scheduleRefresh();
                }
            }
        } else {
            model.insertSorted(message);
            ConversationModel.notifyViewUpdated(model, new ArrayList<ChatItem>(Collections.singletonList(message)));
            model.scheduleRefresh();
        }
        // The listener is told of the update on every path.
        model.notifyUpdated();
    }
}
