/*
 * A redacted message with no body that keeps its sender and time. The run count comes from
 * CollapsibleItem and is kept by the copy constructor.
 */
package app.model;

/** A message removed by redaction; neighbouring ones show as one row with their count. */
public class RedactedMessage extends CollapsibleItem {

    public RedactedMessage(String serverId, long timestamp, Author sender) {
        super(serverId, null, timestamp, sender, null);
    }

    public RedactedMessage(RedactedMessage other) {
        super(other);
    }

    @Override
    public ChatItem copyMessage() {
        return new RedactedMessage(this);
    }
}
