/*
 * Handles a tap on a user's file attachment, depending on its state. A sent attachment is opened
 * through the conversation listener when one exists. An attachment whose download has not started
 * is marked as downloading at zero progress and fetched into internal storage, with a callback
 * tied to this attachment. Every other state, such as one already downloading, is ignored.
 */
package chat.adapter;

import android.view.View;

import app.conversation2.ConversationController;
import app.conversation2.ConversationListener;
import app.download.DownloadRequest;
import app.download.Downloader;
import app.model.AttachmentDownloadCallback;
import app.model.AttachmentMessage;
import app.platform.AttachmentDownloader;
import platform.Platform;
import app.request.DownloadOptions;
import app.ui.ChatPresenter;
import app.ui.ChatScreen;

public class UserAttachmentClickListener implements View.OnClickListener {
    public final AttachmentMessage attachment;
    public final UserAttachmentAdapter adapter;

    public UserAttachmentClickListener(UserAttachmentAdapter adapter, AttachmentMessage attachment) {
        this.adapter = adapter;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        BaseMessageAdapter.ChatActionListener listener = adapter.listener;

        ConversationCallback callback = ((ChatPresenter) listener).callback;
        if (callback != null) {
            ConversationListener conversationListener =
                    ((ChatScreen) callback).conversationController.conversationManager.conversationListener;
            AttachmentMessage.State state = attachment.state;
            // A sent attachment is opened; one not downloaded yet starts downloading.
            if (state == AttachmentMessage.State.SENT && conversationListener != null) {
                String filePath = attachment.getFilePath();
                String contentType = attachment.contentType;
                ((ConversationController) conversationListener).openAttachment(filePath, contentType);
            } else if (state == AttachmentMessage.State.DOWNLOAD_NOT_STARTED) {
                // Progress and state are reset before the download request is made, so the
                // attachment no longer matches DOWNLOAD_NOT_STARTED if it is tapped again.
                attachment.downloadProgress = 0;
                attachment.setState(AttachmentMessage.State.DOWNLOADING);
                DownloadRequest request = new DownloadRequest(attachment.url, attachment.fileName,
                        attachment.contentType, attachment.isSecure);
                Downloader downloader = ((Platform) attachment.platform).getDownloader();
                // The file is stored only in internal storage.
                Downloader.StorageType storageType = Downloader.StorageType.INTERNAL_ONLY;
                DownloadOptions options = new DownloadOptions(attachment.conversation, attachment.platform, attachment.url);
                // The callback receives the attachment, so it can report download progress and
                // results back to this message.
                AttachmentDownloadCallback downloadCallback = new AttachmentDownloadCallback(attachment);
                ((AttachmentDownloader) downloader).startDownload(request, storageType, options, downloadCallback);
            }
        }
    }
}
