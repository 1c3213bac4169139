/*
 * Resets the review controller and stops its loading state, then asks the conversation controller
 * to refresh its view on the UI thread.
 */
package app.conversation2;

import domain.Task;

public class ResetAndRefreshTask extends Task {

    public final ReviewController controller;

    public ResetAndRefreshTask(final ReviewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.reset();
        controller.setLoading(false);
        // The review controller's callback must be a ConversationController, or this cast throws.
        final ConversationController viewModel = (ConversationController) controller.callback;
        viewModel.dispatcher.runOnUi(new RefreshViewTask(viewModel));
    }

}
