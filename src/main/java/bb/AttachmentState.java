/*
 * Holds the form's current attachment info and its Binder observers, and notifyChanged passes the
 * changed object to each one. The copy-on-write list lets observers be added or removed during a
 * notification.
 */
package bb;

import j8.AttachmentInfo;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The attachment a form shows (info null: none), observed by its binders. */
public class AttachmentState {
    public AttachmentInfo info;
    public final List<Binder> observers = new CopyOnWriteArrayList<>();

    public void notifyChanged(Object changed) {
        for (Binder observer : observers) {
            observer.onChanged(changed);
        }
    }
}
