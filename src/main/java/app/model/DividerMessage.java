/*
 * A row with no sender, body or server id. It carries only its time and whether the closed note
 * shows, and copyMessage keeps visible through the constructor.
 */
package app.model;

/** The line after a closed conversation; visible adds "conversation closed". */
public class DividerMessage extends ChatItem {

    public boolean visible;

    public DividerMessage(long timestamp, boolean visible) {
        super(null, null, timestamp, null, null);
        this.visible = visible;
    }

    @Override
    public ChatItem copyMessage() {
        DividerMessage copy = new DividerMessage(timestamp, visible);
        copy.copyFrom(this);
        return copy;
    }
}
