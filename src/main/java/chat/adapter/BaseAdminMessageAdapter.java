/*
 * Base of the agent and user message rows. It only narrows the listener type to MessageListener
 * and passes the context up to BaseMessageAdapter, which does all the binding.
 */
package chat.adapter;

import android.content.Context;

/** The base of the message rows (agent and user bubbles), whose listener is a MessageListener. */
public abstract class BaseAdminMessageAdapter extends BaseMessageAdapter {

    /** The presenter that the message rows hand their clicks to. */
    public interface MessageListener extends ChatActionListener {
    }

    public BaseAdminMessageAdapter(Context context) {
        super(context);
    }
}
