/*
 * Re-filters the picker after every edit of the search field by passing its whole text to the
 * renderer's search, including the clearing done by resetHeaderViews.
 */
package app.ui;

import android.text.Editable;

/** The picker's search field: the list follows what is typed. */
public class SearchTextWatcher extends TextWatcherAdapter {
    public final ConversationalRenderer renderer;

    public SearchTextWatcher(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void afterTextChanged(Editable text) {
        renderer.search(text.toString());
    }
}
