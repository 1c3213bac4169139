package app.model;

/** A row between messages (date marker, agent notice); never a user row and never grouped. */
public abstract class SeparatorItem extends ChatItem {

    // true when the row closes a session or marks the unread part
    public final boolean ended;

    public SeparatorItem(String createdAt, long timestamp, boolean ended) {
        super(null, null, timestamp, null, null);
        this.createdAt = createdAt;
        this.text = createdAt;
        this.ended = ended;
    }
}
