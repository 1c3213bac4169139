/*
 * Holds a chat item with a public processed flag that starts false and changes only through
 * setProcessed or direct assignment. The copy constructor carries the flag over, and copyMessage
 * uses that constructor, so copies keep the processed state.
 */
package messages;

import app.model.Author;
import app.model.ChatItem;

/** A bot's message that the SDK answers by itself once (processed is set when answered). */
public class ChatMessage extends ChatItem {
    public boolean processed;

    public ChatMessage(String serverId, String body, long timestamp, Author author) {
        super(serverId, body, timestamp, author, null);
    }

    public ChatMessage(ChatMessage other) {
        super(other);
        processed = other.processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    @Override
    public ChatItem copyMessage() {
        return new ChatMessage(this);
    }
}
