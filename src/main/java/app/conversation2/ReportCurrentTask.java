/*
 * Passes the attachment currently held by the new-conversation form to the dispatcher's attachment
 * handler.
 */
package app.conversation2;

import attachment.Attachment;
import domain.Task;

public class ReportCurrentTask extends Task {

    public final NewConversationViewModel viewModel;

    public ReportCurrentTask(final NewConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        final Attachment session = viewModel.attachmentField.attachment;
        // Skipped when no attachment is set or the attachment has no file path, so the handler
        // never gets one without a path.
        if(session != null && session.filePath != null)
            viewModel.dispatcher.getAttachmentHandler().handle(session);
    }

}
