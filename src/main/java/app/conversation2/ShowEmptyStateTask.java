/*
 * Shows the empty state of the suggestions area: the empty view becomes visible and the suggestion
 * list is hidden.
 */
package app.conversation2;

import android.view.View;

import domain.Task;
import ui.ConversationScreen;

public class ShowEmptyStateTask extends Task {

    public final SuggestionsController controller;

    public ShowEmptyStateTask(final SuggestionsController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        final ConversationHost host = controller.host;
        // A null host means there is no screen to update.
        if (host == null)
            return;
        ConversationScreen content = (ConversationScreen) ((ConversationController) host).renderer;
        // Each view is changed only when its visibility differs, so running the task again changes
        // nothing; an INVISIBLE list stays INVISIBLE.
        if(content.emptyView.getVisibility() != View.VISIBLE)
            content.emptyView.setVisibility(View.VISIBLE);
        if(content.suggestionList.getVisibility() == View.VISIBLE)
            content.suggestionList.setVisibility(View.GONE);
    }

}
