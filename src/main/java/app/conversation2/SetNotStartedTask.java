/*
 * Puts the setup screen into its retry state: not in progress, not idle, retry shown.
 * ConvSetupPresenter posts this task when the device is offline.
 */
package app.conversation2;

import domain.Task;

public class SetNotStartedTask extends Task {

    public final ConvSetupPresenter controller;

    public SetNotStartedTask(final ConvSetupPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.inProgress.setValue(false);
        controller.idle.setValue(false);
        controller.showRetry.setValue(true);
    }

}
