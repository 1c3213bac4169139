/*
 * Clears the view model's retryScheduled flag before asking conversationManager to schedule a
 * poll, so the flag is already down when scheduleConversationPoll runs.
 */
package ui;

import domain.Task;

/** Starts the conversation poll again after a failed one. */
public class PollRetryTask extends Task {

    public final ConversationViewModel viewModel;

    public PollRetryTask(ConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.retryScheduled = false;
        viewModel.conversationManager.scheduleConversationPoll();
    }
}
