/*
 * Sends the user's reply text for an input request in the current conversation, then refreshes the
 * reply state.
 */
package app.conversation2;

import com.helpshift.common.exception.RootAPIException;

import domain.Task;
import model.InputRequest;

public class SubmitTask extends Task {

    public final String text;
    public final ConversationController viewModel;
    public final InputRequest request;

    public SubmitTask(final ConversationController viewModel, final String text, final InputRequest request) {
        this.viewModel = viewModel;
        this.text = text;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            viewModel.sender.sendReply(viewModel.conversationProvider.getCurrent(), text, request, false);
        } catch (final RootAPIException rex) {
            // On an API failure, the controller's error handling runs first and then the exception
            // is rethrown, so the reply state is not updated.
            ConversationController.handleError(viewModel, rex);
            throw rex;
        }
        // Reply input is enabled unless inputDisabled is set.
        viewModel.updateReplyState(!viewModel.inputDisabled);
    }
}
