/*
 * A single callback that AttachmentState calls with whatever object it is given.
 */
package bb;

/** Watches an observable value and shows it; gets the value object itself on each change. */
public interface Binder {

    void onChanged(Object value);
}
