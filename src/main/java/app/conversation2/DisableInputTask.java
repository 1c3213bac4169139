/*
 * Task that sets the controller's input state to disabled, then calls notifyInputStateChanged so
 * the change is announced after it is made.
 */
package app.conversation2;

import domain.Task;

public class DisableInputTask extends Task {

    public final ConversationController viewModel;

    public DisableInputTask(ConversationController viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        viewModel.inputState.setEnabled(false);
        viewModel.notifyInputStateChanged();
    }
}
