/*
 * Gives two static helpers over conversation data: a status test that is true for four issue
 * states, and an in-place sort of chat items with MessageOrderComparator.
 */
package utils;

import app.conversation2.MessageOrderComparator;
import app.model.ChatItem;
import java.util.Collections;
import java.util.List;
import state.IssueState;

public class ConversationUtils {

    // the agent side is still working on the conversation
    public static boolean isInProgress(IssueState status) {
        // Every other state returns false, and so does null, because each comparison fails.
        return status == IssueState.NEW || status == IssueState.IN_PROGRESS
                || status == IssueState.WAITING_FOR_AGENT
                || status == IssueState.COMPLETED_ISSUE_CREATED;
    }

    // conversation order, as the chat shows it
    public static void sort(List<ChatItem> items) {
        // Sorts the caller's list in place; Collections.sort is stable, so items that the
        // comparator ties keep their order.
        Collections.sort(items, new MessageOrderComparator(null));
    }
}
