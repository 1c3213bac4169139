/*
 * A separator row for the start of a day or session. copyMessage passes the final ended flag to
 * the constructor and takes the rest through copyFrom.
 */
package app.model;

/** The date row before the first message of a day or a session. */
public class DateMarkerItem extends SeparatorItem {

    public DateMarkerItem(String createdAt, long timestamp, boolean ended) {
        super(createdAt, timestamp, ended);
    }

    @Override
    public ChatItem copyMessage() {
        DateMarkerItem copy = new DateMarkerItem(createdAt, timestamp, ended);
        copy.copyFrom(this);
        return copy;
    }
}
