/*
 * Collapses the renderer's options picker sheet on a tap by setting its BottomSheetBehavior to
 * STATE_COLLAPSED; the renderer's bottomSheetBehavior must be set before the first tap.
 */
package app.ui;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The expanded picker's collapse button. */
public class CollapseClickListener implements View.OnClickListener {
    public final ConversationalRenderer renderer;

    public CollapseClickListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View view) {
        renderer.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
