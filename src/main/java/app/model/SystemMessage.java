/*
 * A date row with no sender or body. copyMessage takes the ChatItem fields with copyFrom and
 * topSpacing by hand, while conversation keeps its default.
 */
package app.model;

/** A date row of the conversation list's history. */
public class SystemMessage extends ChatItem {

    public boolean topSpacing;
    // whose locale the date shows in
    public platform.Platform conversation = platform.Platform.IMPLEMENTATION;

    public SystemMessage(long timestamp) {
        super(null, null, timestamp, null, null);
    }

    @Override
    public ChatItem copyMessage() {
        SystemMessage copy = new SystemMessage(timestamp);
        copy.copyFrom(this);
        copy.topSpacing = topSpacing;
        return copy;
    }
}
