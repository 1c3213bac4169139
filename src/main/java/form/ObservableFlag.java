/*
 * A boolean that tells its binders when it flips; setting the same value again sends nothing.
 */
package form;

import bb.Binder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The one observable flag of the support SDK. */
public class ObservableFlag {

    public boolean value;
    public final List<Binder> observers = new CopyOnWriteArrayList<>();

    // sets the value and tells the observers when it changed
    public void setValue(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyChange(this);
        }
    }

    /**
     * Public, so callers can also notify without a change; the copy-on-write list lets binders be
     * added during the loop.
     */
    public void notifyChange(Object changed) {
        for (Binder observer : observers) {
            observer.onChanged(changed);
        }
    }
}
