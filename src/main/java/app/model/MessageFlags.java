package app.model;

/** Bubble grouping of a row: top starts a group, bottom ends it. */
public class MessageFlags {

    public boolean top;
    public boolean bottom;

    public MessageFlags(boolean top, boolean bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageFlags)) {
            return false;
        }
        MessageFlags other = (MessageFlags) o;
        return top == other.top && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        return (top ? 2 : 0) + (bottom ? 1 : 0);
    }
}
