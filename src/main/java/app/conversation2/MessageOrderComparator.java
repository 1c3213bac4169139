/*
 * Sorts chat rows oldest first and breaks a timestamp tie by local id.
 */
package app.conversation2;

import app.model.ChatItem;
import java.util.Comparator;

/** Conversation order: by time, then by local id (the order the rows were made on this device). */
public class MessageOrderComparator implements Comparator<ChatItem> {

    public final ConversationModel model;

    public MessageOrderComparator(ConversationModel model) {
        this.model = model;
    }

    @Override
    public int compare(ChatItem a, ChatItem b) {
        int byTime = Long.compare(a.timestamp, b.timestamp);
        // A tie where either local id is missing returns 0, so those rows count as equal. Two rows
        // at timestamp 100 with ids 3 and 5 put id 3 first.
        if (byTime != 0 || a.localId == null || b.localId == null) {
            return byTime;
        }
        return Long.compare(a.localId, b.localId);
    }
}
