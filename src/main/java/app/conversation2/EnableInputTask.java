/*
 * Task that sets the controller's input state to enabled, then calls notifyInputStateChanged so
 * the change is announced after it is made.
 */
package app.conversation2;

import domain.Task;

public class EnableInputTask extends Task {
    public final ConversationController viewModel;

    public EnableInputTask(ConversationController viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        viewModel.inputState.setEnabled(true);
        viewModel.notifyInputStateChanged();
    }
}
