/*
 * Tracks whether a chat part is visible and enabled, and latches shown once it has ever been made
 * visible.
 */
package ui;

/** A part of the chat screen that is shown or hidden (reply box, attachment button). */
public class ReplyWidget {

    public boolean visible;
    public boolean enabled = true;
    // set once the part has been shown
    public boolean shown;

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Once set, shown stays true: hiding the part does not clear it.
        shown |= visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
