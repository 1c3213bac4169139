/*
 * Shows an error on the new-conversation screen, for API failures only.
 */
package app.conversation2;

import com.helpshift.common.exception.RootAPIException;

import domain.Task;

public class ReportErrorTask extends Task {

    public final NewConversationViewModel viewModel;
    public final Exception error;

    public ReportErrorTask(final NewConversationViewModel viewModel, final Exception error) {
        this.viewModel = viewModel;
        this.error = error;
    }

    @Override
    public void run() {
        // Any exception that is not a RootAPIException is dropped silently. For one that is, its
        // exceptionType is what the renderer displays.
        if (error instanceof RootAPIException) {
            final RootAPIException rex = (RootAPIException) error;
            // When the renderer reference yields null, nothing is shown.
            if (viewModel.rendererRef.get() != null) {
                viewModel.rendererRef.get().showError(rex.exceptionType);
            }
        }
    }

}
