/*
 * Adds two pieces of state to the renderer: an int set through updateState, and the suggestion
 * views, which callers assign.
 */
package ui;

import adapter.SuggestionsAdapter;
import android.view.View;
import app.conversation.ConversationRenderer;

/** The chat renderer with a request's progress state and the smart intent's suggestions. */
public class ConversationScreen extends ConversationRenderer {

    // 1 while a request is in progress
    public int state;

    public void updateState(int state) {
        this.state = state;
    }

    // the smart intent's suggestions: the whole view, the list in it and its empty state
    public View suggestionsView;
    public View suggestionList;
    public View emptyView;
    public SuggestionsAdapter suggestionsAdapter;

    /**
     * suggestionList and emptyView must be assigned before this runs; nothing here sets them.
     */
    public void showSuggestionList() {
        suggestionList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }
}
