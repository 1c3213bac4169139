/*
 * Holds one mutable flag, changed either through setReplied or by writing the field directly.
 */
package i8;

/** The chat session's state: whether the user has replied in it. */
public class SessionState {

    public boolean replied;

    public void setReplied(boolean replied) {
        this.replied = replied;
    }
}
