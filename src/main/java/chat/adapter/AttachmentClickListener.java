/*
 * Forwards a click on a support-sent image to the chat screen: the adapter's action listener is
 * cast to ChatPresenter and that presenter's callback to ChatScreen. Nothing happens when either
 * of them is null.
 */
package chat.adapter;

import android.view.View;

import app.model.ImageMessage;
import app.ui.ChatPresenter;
import app.ui.ChatScreen;

public class AttachmentClickListener implements View.OnClickListener {
    public final ImageMessage message;
    public final AdminImageAdapter adapter;

    public AttachmentClickListener(AdminImageAdapter adapter, ImageMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time, not bind time, so a listener attached after binding
        // is still used.
        BaseMessageAdapter.ChatActionListener listener = adapter.listener;
        if (listener != null) {
            ConversationCallback callback = ((ChatPresenter) listener).callback;
            if (callback != null) {
                ((ChatScreen) callback).onImageAttachmentClick(true, message);
            }
        }

    }
}
