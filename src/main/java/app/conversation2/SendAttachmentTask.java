/*
 * Task that passes its attachment to the controller's conversation manager, and does nothing when
 * the attachment is null.
 */
package app.conversation2;

import attachment.Attachment;
import domain.Task;

public class SendAttachmentTask extends Task {

    public final ConversationController viewModel;
    public final Attachment attachment;

    public SendAttachmentTask(ConversationController viewModel, Attachment attachment) {
        this.viewModel = viewModel;
        this.attachment = attachment;
    }

    @Override
    public void execute() {
        if(attachment != null){
            viewModel.conversationManager.sendAttachment(attachment);
        }
    }
}
