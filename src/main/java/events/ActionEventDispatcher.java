/*
 * Holds the handler and the host's callback; the callback starts null, and ActionClickEvent skips
 * taps while it stays null.
 */
package events;

import android.os.Handler;

/** Hands the host app the actions of the chat's action cards, on the handler's thread. */
public class ActionEventDispatcher {

    /** The host app's side: what was tapped (call, link) and its value (number, address). */
    public interface Callback {
        void onActionClicked(String type, String value);
    }

    public final Handler handler;
    public Callback callback;

    public ActionEventDispatcher(Handler handler) {
        this.handler = handler;
    }
}
