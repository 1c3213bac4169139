/*
 * Handles the picker's back click by calling the renderer's resetHeaderViews; it keeps no state
 * besides that renderer.
 */
package app.ui;

import android.view.View;

/** The picker's back button: leaves the search, with all options listed again. */
public class BackClickListener implements View.OnClickListener {
    public final ConversationalRenderer renderer;

    public BackClickListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View view) {
        renderer.resetHeaderViews();
    }
}
