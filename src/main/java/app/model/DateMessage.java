/*
 * A separator row between sessions, copied like the other separators: the constructor sets ended,
 * and copyFrom sets the remaining ChatItem fields.
 */
package app.model;

/** The row where one session ends and the next begins; ended when the agent rejected the old one. */
public class DateMessage extends SeparatorItem {

    public DateMessage(String createdAt, long timestamp, boolean ended) {
        super(createdAt, timestamp, ended);
    }

    @Override
    public ChatItem copyMessage() {
        DateMessage copy = new DateMessage(createdAt, timestamp, ended);
        copy.copyFrom(this);
        return copy;
    }
}
