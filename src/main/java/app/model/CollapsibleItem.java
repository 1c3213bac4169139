/*
 * Counts a run of collapsed rows in count. It starts at 1 for the row itself, and the copy
 * constructor carries it over.
 */
package app.model;

/** A row kind of which a run of neighbours shows as one row, with the run's length in count. */
public abstract class CollapsibleItem extends ChatItem {

    public int count = 1;

    public CollapsibleItem(String serverId, String body, long timestamp, Author sender, MessageType type) {
        super(serverId, body, timestamp, sender, type);
    }

    public CollapsibleItem(CollapsibleItem other) {
        super(other);
        this.count = other.count;
    }
}
