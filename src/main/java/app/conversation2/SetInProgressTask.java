/*
 * Marks setup as running and hides the retry option, the same flag changes that ConvSetupPresenter
 * makes for IN_PROGRESS.
 */
package app.conversation2;

import domain.Task;

public class SetInProgressTask extends Task {

    public final ConvSetupPresenter controller;

    public SetInProgressTask(final ConvSetupPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.inProgress.setValue(true);
        controller.showRetry.setValue(false);
    }

}
