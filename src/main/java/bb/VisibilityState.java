/*
 * Copies each value into the public visible field before the parent's setValue runs, so code run
 * there already sees the new value.
 */
package bb;

import form.ObservableFlag;

/** Whether a part of a form shows: an observable flag whose value is also read as visible. */
public class VisibilityState extends ObservableFlag {
    public boolean visible;

    @Override
    public void setValue(boolean value) {
        visible = value;
        super.setValue(value);
    }
}
