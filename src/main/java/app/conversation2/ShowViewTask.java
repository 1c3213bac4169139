/*
 * Makes the suggestions view visible on the conversation screen while the controller still has a
 * host.
 */
package app.conversation2;

import android.view.View;

import domain.Task;
import ui.ConversationScreen;

public class ShowViewTask extends Task {

    public final SuggestionsController controller;

    public ShowViewTask(final SuggestionsController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        final ConversationHost host = controller.host;
        if (host == null)
            return;
        ConversationScreen content = (ConversationScreen) ((ConversationController) host).renderer;
        // isShown is also false when an ancestor is hidden; in that case the view's own visibility
        // is set to VISIBLE too, while the ancestor is left unchanged.
        if(! content.suggestionsView.isShown())
            content.suggestionsView.setVisibility(View.VISIBLE);
    }

}
