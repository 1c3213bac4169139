/*
 * Wraps notifyInputStateChanged in a Task so a dispatcher can run it. It copies inputState.enabled
 * to the renderer and does nothing when there is no renderer.
 */
package app.conversation2;

import domain.Task;

/** Shows the chat's state as the user sees it again: whether the reply field takes input. */
public class NotifyInputStateTask extends Task {

    public final ConversationController controller;

    public NotifyInputStateTask(ConversationController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.notifyInputStateChanged();
    }
}
