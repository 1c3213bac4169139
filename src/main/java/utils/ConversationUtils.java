package utils;

import app.model.ChatItem;
import java.util.Collections;
import java.util.List;
import status.ConversationStatus;

public class ConversationUtils {

    // the agent side is still working on the conversation
    public static boolean isInProgress(ConversationStatus status) {
        return status == ConversationStatus.NEW || status == ConversationStatus.IN_PROGRESS
                || status == ConversationStatus.WAITING_FOR_AGENT
                || status == ConversationStatus.COMPLETED_ISSUE_CREATED;
    }

    // conversation order: by time
    public static void sort(List<ChatItem> items) {
        Collections.sort(items, (a, b) -> Long.compare(a.timestamp, b.timestamp));
    }
}
