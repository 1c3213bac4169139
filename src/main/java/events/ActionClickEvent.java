/*
 * Carries one tap's type and value; run passes the type's string and the value to the dispatcher's
 * callback.
 */
package events;

import data.ActionType;

/** One tap on an action card, for the host's callback. */
public class ActionClickEvent implements Runnable {

    public final ActionEventDispatcher dispatcher;
    public final ActionType type;
    public final String value;

    public ActionClickEvent(ActionEventDispatcher dispatcher, ActionType type, String value) {
        this.dispatcher = dispatcher;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        // The callback is read when the event runs, so a tap arriving while no callback is set is
        // dropped.
        if (dispatcher.callback != null) {
            dispatcher.callback.onActionClicked(type.getValue(), value);
        }
    }
}
