/*
 * Reports the end of a message's download to the conversation manager. On success it passes the
 * message with its file path; on failure it passes the message with null.
 */
package app.model;

/**
 * Hands a message's finished download to the conversations: the stored message keeps the file, and
 * the chat shows it again (a failed download: as it was before).
 */
public class AttachmentDownloadCallback {

    public final ChatItem message;

    public AttachmentDownloadCallback(ChatItem message) {
        this.message = message;
    }

    public void onSuccess(String filePath) {
        com.helpshift.support.Support.conversationManager.saveDownload(message, filePath);
    }

    public void onFailure() {
        com.helpshift.support.Support.conversationManager.saveDownload(message, null);
    }
}
