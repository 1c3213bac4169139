/*
 * Expands the renderer's options picker sheet on a tap of the collapsed header by setting its
 * BottomSheetBehavior to STATE_EXPANDED; the renderer's bottomSheetBehavior must be set before the
 * first tap.
 */
package app.ui;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The collapsed picker's header: expands the picker. */
public class CollapsedHeaderClickListener implements View.OnClickListener {
    public final ConversationalRenderer renderer;

    public CollapsedHeaderClickListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View view) {
        renderer.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
