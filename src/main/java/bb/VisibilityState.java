package bb;

/** Whether a part of the screen shows. */
public class VisibilityState {

    public boolean visible;
}
