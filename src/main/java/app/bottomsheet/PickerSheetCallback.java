/*
 * Forwards every state change and slide of the sheet to each of its listeners, in list order.
 */
package app.bottomsheet;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The sheet's behavior callback: hands each change on to the sheet's listeners. */
public class PickerSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final PickerBottomSheet sheet;

    public PickerSheetCallback(PickerBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onStateChanged(View view, int state) {
        // Adding or removing listeners from inside a callback would make this loop throw
        // ConcurrentModificationException.
        for (BottomSheetBehavior.BottomSheetCallback listener : sheet.listeners) {
            listener.onStateChanged(view, state);
        }
    }

    @Override
    public void onSlide(View view, float offset) {
        for (BottomSheetBehavior.BottomSheetCallback listener : sheet.listeners) {
            listener.onSlide(view, offset);
        }
    }
}
