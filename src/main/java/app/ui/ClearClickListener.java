/*
 * Handles the picker's clear click by setting the renderer's searchInput text to empty;
 * searchInput must be set before any click.
 */
package app.ui;

import android.view.View;

/** The picker's clear button: empties the search field. */
public class ClearClickListener implements View.OnClickListener {
    public final ConversationalRenderer renderer;

    public ClearClickListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View view) {
        renderer.searchInput.setText("");
    }
}
