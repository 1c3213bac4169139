/*
 * Holds a row's two grouping facts, top and bottom, and the display fields that update derives
 * from them. Equality and the hash use only top and bottom.
 */
package app.model;

/**
 * Bubble grouping of a row as ConversationModel works it out (top: the row starts a group; bottom: the
 * row's date line is left to another row of the group), and the names the rows read it under.
 */
public class MessageFlags {

    public boolean top;
    public boolean bottom;
    public boolean showDate;
    public boolean visible;
    public boolean hasBubbleTail;
    public boolean rounded;
    public boolean isRounded;

    public MessageFlags(boolean top, boolean bottom) {
        this.top = top;
        this.bottom = bottom;
        update();
    }

    // after top or bottom changed
    public void update() {
        // For example, top true and bottom false gives true for showDate, visible and
        // hasBubbleTail, and false for rounded and isRounded.
        showDate = !bottom;
        visible = showDate;
        hasBubbleTail = top;
        rounded = !top;
        isRounded = rounded;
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
        // Gives one value from 0 to 3 for each top and bottom pair, consistent with equals.
        return (top ? 2 : 0) + (bottom ? 1 : 0);
    }
}
