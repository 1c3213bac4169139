/*
 * Passes a tap on the picker's search button to the renderer, whose startSearch swaps the expanded
 * header's title for the search field and focuses it.
 */
package app.ui;

import android.view.View;

/** The picker's search button: the search field takes the title's place. */
public class SearchClickListener implements View.OnClickListener {
    public final ConversationalRenderer renderer;

    public SearchClickListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View view) {
        renderer.startSearch();
    }
}
