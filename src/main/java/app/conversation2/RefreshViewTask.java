/*
 * Posts a NotifyInputStateTask for the controller, then refreshes its items only when an adapter
 * handle is attached.
 */
package app.conversation2;

import domain.Task;

public class RefreshViewTask extends Task {

    public final ConversationController view;

    public RefreshViewTask(ConversationController view) {
        this.view = view;
    }

    @Override
    public void execute() {
        view.taskDispatcher.post(new NotifyInputStateTask(view));
        if (view.adapterHandle != null) {
            view.refreshItems();
        }
    }
}
