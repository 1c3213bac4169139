/*
 * Keeps the picker's headers, shadows and list in step with the bottom sheet: every state change
 * refreshes them through the renderer.
 */
package app.ui;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The picker's views follow the sheet's state; a collapsed sheet leaves its search. */
public class PickerSheetListener extends BottomSheetBehavior.BottomSheetCallback {
    public final ConversationalRenderer renderer;

    public PickerSheetListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onStateChanged(View view, int state) {
        // Collapsing ends any search, since only the expanded header has a search field; other
        // states, such as dragging, only refresh the views.
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            renderer.resetHeaderViews();
        }
        renderer.updatePickerViews();
    }

    @Override
    public void onSlide(View view, float offset) {
    }
}
