/*
 * On a tap on an attachment bubble, asks the conversation controller to download the attachment.
 * The flag passed is true only while the download has not started. Nothing happens when there is
 * no listener or no callbacks.
 */
package chat.adapter;

import android.view.View;

import app.model.AttachmentMessage;
import app.ui.ChatPresenter;
import app.conversation2.ConversationController;

public class AttachmentDownloadClickListener implements View.OnClickListener {
    public final AdminAttachmentAdapter adapter;
    public final AttachmentMessage item;

    public AttachmentDownloadClickListener(AdminAttachmentAdapter adapter, AttachmentMessage item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BaseAdminMessageAdapter.MessageListener listener = adapter.listener;
        if (listener != null) {
            // The listener must be a ChatPresenter and its callbacks a ConversationController for
            // these casts to succeed.
            ConversationCallbacks callbacks = ((ChatPresenter) listener).callbacks;
            if (callbacks != null) {
                ((ConversationController) callbacks).downloadAttachment(
                        item.downloadState == AttachmentMessage.DownloadState.DOWNLOAD_NOT_STARTED,
                        item);
            }
        }
    }
}
