/*
 * Retries a chat item the user asked to resend, choosing the path by whether the current
 * conversation already has an issue filed. Without an issue, a smart intent message or a message
 * with status is marked SENDING and used to create a pre-issue; other item types are ignored. With
 * an issue, and only when retry is enabled, the item is resent through the sender according to its
 * type, and the reply state is refreshed.
 */
package app.conversation2;

import com.helpshift.util.LogUtil;

import java.util.List;

import app.conversation.ConversationSender;
import domain.Task;
import entity.ConversationUser;
import model.ActionMessage;
import app.model.AttachmentMessage;
import app.model.ChatItem;
import app.model.MessageWithStatus;
import app.model.MessageStatus;
import app.model.SmartIntentMessage;

public class RetryMessageTask extends Task {

    public final ConversationController viewModel;
    public final ChatItem message;

    public RetryMessageTask(final ConversationController viewModel, final ChatItem message) {
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void run() {
        final ConversationUser user = viewModel.conversationProvider.getCurrent();
        // Before an issue exists, the retry does not resend the message itself; it creates the
        // pre-issue again, using the message body.
        if (!viewModel.sender.isIssueFiled(user)) {
            // Tested first so that the smart intent options go to the pre-issue along with the
            // body.
            if (message instanceof SmartIntentMessage) {
                LogUtil.debug("Helpshift_ConvsatnlVM",
                      "User retrying smart intent message to file preissue.",
                      null, null);
                ((SmartIntentMessage) message).setStatus(MessageStatus.SENDING);
                final String body = message.body;
                final List<String> options = ((SmartIntentMessage) message).options;
                LogUtil.debug("Helpshift_ConvsatnlVM",
                      "Trigger preissue creation via User retry",
                      null, null);
                viewModel.createPreIssue(viewModel.conversationProvider.getCurrent(), body, options);
            } else if (message instanceof MessageWithStatus) {
                LogUtil.debug("Helpshift_ConvsatnlVM",
                      "User retrying message to file preissue.",
                      null, null);
                ((MessageWithStatus) message).setStatus(MessageStatus.SENDING);
                final String body = message.body;
                LogUtil.debug("Helpshift_ConvsatnlVM",
                      "Trigger preissue creation via User retry",
                      null, null);
                // A plain message has no options, so null is passed.
                viewModel.createPreIssue(viewModel.conversationProvider.getCurrent(), body, null);
            }
        } else if (viewModel.retryEnabled) {
            final ConversationSender sender = viewModel.sender;
            // The first matching type wins, so at most one send happens per retry.
            if (message instanceof MessageWithStatus) {
                sender.sendMessage(user, (MessageWithStatus) message);
            } else if (message instanceof AttachmentMessage) {
                sender.sendAttachment(user, (AttachmentMessage) message, false);
            } else if (message instanceof ActionMessage) {
                sender.sendAction(user, (ActionMessage) message);
            }
            // Runs after the type checks even when the item matched none of the three types,
            // passing the current inputEnabled flag.
            viewModel.updateReplyState(viewModel.inputEnabled);
        }
    }

}
