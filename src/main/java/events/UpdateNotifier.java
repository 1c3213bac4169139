/*
 * Keeps listeners in a copy-on-write list, so a listener may add others while notifyUpdate loops;
 * they are called from the next notification on.
 */
package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners that the SDK's data was updated (e.g. after a poll). */
public class UpdateNotifier {

    public interface UpdateListener {
        void onUpdate();
    }

    public final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void notifyUpdate() {
        for (UpdateListener listener : listeners) {
            // Each listener runs on the caller's thread, in the order added.
            listener.onUpdate();
        }
    }
}
