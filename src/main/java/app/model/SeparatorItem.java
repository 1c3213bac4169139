/*
 * A date-style row with no sender or body whose shown text is createdAt. ended is final, so each
 * subclass passes it through its constructor when copying.
 */
package app.model;

/** A row between messages (date marker, agent notice); never a user row and never grouped. */
public abstract class SeparatorItem extends SystemMessage {

    // true when the row closes a session or marks the unread part
    public final boolean ended;

    public SeparatorItem(String createdAt, long timestamp, boolean ended) {
        super(timestamp);
        this.createdAt = createdAt;
        this.text = createdAt;
        this.ended = ended;
    }
}
