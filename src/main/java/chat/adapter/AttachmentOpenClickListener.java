/*
 * Opens an attachment the user sent once its bubble is tapped. It reaches the conversation view
 * through the controller's renderer and resolves the message's file path to a File. It then asks
 * the chat navigator to launch it through a content Uri. Messages not yet SENT, or a missing
 * conversation view, do nothing; a path with no file shows a file-not-found error.
 */
package chat.adapter;

import android.view.View;

import files.FileHelper;
import app.model.MessageStatus;
import model.OpenAttachmentMessage;
import app.conversation.ConversationRenderer;
import render.ConversationView;
import ui.ChatNavigator;
import app.ui.ChatPresenter;
import app.conversation2.ConversationController;
import util.ErrorNotifier;

import java.io.File;

public class AttachmentOpenClickListener implements View.OnClickListener {
    public final ScreenshotMessageAdapter adapter;
    public final OpenAttachmentMessage item;

    public AttachmentOpenClickListener(ScreenshotMessageAdapter adapter, OpenAttachmentMessage item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BaseAdminMessageAdapter.MessageListener listener = adapter.listener;
        OpenAttachmentMessage msg = item;
        ConversationCallbacks callbacks = ((ChatPresenter) listener).callbacks;
        if (callbacks != null) {
            ConversationView conversationView =
                    ((ConversationController) callbacks).renderer.conversationManager.conversationView;
            // Only sent messages open, and only while the manager holds a conversation view to
            // reach the navigator from.
            if (msg.status == MessageStatus.SENT && conversationView != null) {
                String filePath = msg.getFilePath();
                // The message id is passed as the file name for the content Uri.
                String fileName = msg.messageId;
                ChatNavigator navigator = (ChatNavigator) ((ConversationRenderer) conversationView).navigator;
                File file = FileHelper.getFile(filePath);
                // FileHelper.getFile returning null leads to the FILE_NOT_FOUND error on the
                // navigator's root view instead of a launch.
                if (file != null) {
                    navigator.launchAttachment(FileHelper.getContentUri(navigator.context, file, fileName), file);
                } else {
                    ErrorNotifier.show(com.helpshift.common.exception.AttachmentError.FILE_NOT_FOUND, navigator.rootView);
                }
            }
        }
    }
}
