/*
 * Switches the conversation screen to state 1 when a renderer is attached; when the renderer is
 * null, nothing happens.
 */
package app.conversation2;

import app.conversation.ConversationRenderer;
import domain.Task;
import ui.ConversationScreen;

public class ShowProgressTask extends Task {

    public final ConversationController viewModel;

    public ShowProgressTask(final ConversationController viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        final ConversationRenderer view = viewModel.renderer;
        // The renderer must be a ConversationScreen for this cast to succeed.
        if(view != null) {
            ((ConversationScreen) view).updateState(1);
        }
    }

}
