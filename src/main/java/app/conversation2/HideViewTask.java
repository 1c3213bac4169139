/*
 * Hides the suggestions view on the conversation screen while the suggestions controller still has
 * a host.
 */
package app.conversation2;

import android.view.View;

import domain.Task;
import ui.ConversationScreen;

public class HideViewTask extends Task {

    public final SuggestionsController controller;

    public HideViewTask(final SuggestionsController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        final ConversationHost host = controller.host;
        // A null host means there is no screen to update.
        if (host == null)
            return;
        ConversationScreen content = (ConversationScreen) ((ConversationController) host).renderer;
        // Only a VISIBLE view is switched to GONE; an INVISIBLE view is left as it is.
        if(content.suggestionsView.getVisibility() == View.VISIBLE)
            content.suggestionsView.setVisibility(View.GONE);
    }

}
