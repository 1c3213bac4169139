/*
 * Puts a built list of suggestions on the conversation screen. It shows the suggestion list,
 * replaces the adapter's items and notifies the adapter's change listeners.
 */
package app.conversation2;

import java.util.List;

import adapter.SuggestionsAdapter;
import domain.Task;
import ui.ConversationScreen;

public class ShowSuggestionsTask extends Task {

    public final SuggestionsController controller;
    public final List suggestions;

    public ShowSuggestionsTask(final SuggestionsController controller,
                               final List suggestions) {
        this.controller = controller;
        this.suggestions = suggestions;
    }

    @Override
    public void run() {
        final ConversationHost host = controller.host;
        if (host == null)
            return;

        ConversationScreen view = (ConversationScreen) ((ConversationController) host).renderer;
        // Without an adapter nothing is shown, not even the list.
        if (view.suggestionsAdapter != null) {
            view.showSuggestionList();
            SuggestionsAdapter suggestionsAdapter = view.suggestionsAdapter;
            // Items are cleared before the new ones are added, so the list holds exactly this
            // batch; an empty batch leaves it empty.
            suggestionsAdapter.items.clear();
            suggestionsAdapter.items.addAll(suggestions);
            suggestionsAdapter.changeNotifier.notifyChanged();
        }
    }

}
