/*
 * An immutable row of a conversation list: every field is final and set once, so a changed
 * conversation needs a new item.
 */
package app.conversation;

/** One row of a conversation list. */
public class ConversationItem {

    public final long conversationId;
    public final int position;
    public final String title;
    public final String subtitle;
    public final String date;
    /**
     * The three flags are independent; the constructor puts no rule between them.
     */
    public final boolean resolved;
    public final boolean unread;
    public final boolean closed;

    public ConversationItem(long conversationId, int position, String title, String subtitle, String date,
                            boolean resolved, boolean unread, boolean closed) {
        this.conversationId = conversationId;
        this.position = position;
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.resolved = resolved;
        this.unread = unread;
        this.closed = closed;
    }
}
