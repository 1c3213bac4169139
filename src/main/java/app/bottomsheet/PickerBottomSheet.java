/*
 * Places the picker as a bottom sheet in the window: attachToAnchor adds the wrapper sized from
 * the anchor, and remove takes the wrapper and placeholder out again. The BottomSheetBehavior is
 * looked up from sheetContainer on each call rather than stored. attachToAnchor needs the anchor
 * laid out, which is why AttachSheetRunnable posts it.
 */
package app.bottomsheet;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.List;

/**
 * The options picker as a bottom sheet over the chat: the picker view in the sheet container of a
 * wrapper that goes into the window, at the bottom of the anchor (the chat's content) and at most
 * maxHeightPercentage of its height.
 */
public class PickerBottomSheet {
    public final View pickerView;
    public final Window window;
    public final View anchorView;
    public final View placeholderView;
    public final boolean draggable;
    public final float maxHeightPercentage;
    public final View wrapperView;
    public final FrameLayout sheetContainer;
    // told of the sheet's state changes (through PickerSheetCallback)
    public final List<BottomSheetBehavior.BottomSheetCallback> listeners = new ArrayList<>();

    public PickerBottomSheet(View pickerView, Window window, View anchorView, View placeholderView, boolean draggable,
            float maxHeightPercentage, ViewGroup wrapperView, FrameLayout sheetContainer) {
        this.pickerView = pickerView;
        this.window = window;
        this.anchorView = anchorView;
        this.placeholderView = placeholderView;
        this.draggable = draggable;
        this.maxHeightPercentage = maxHeightPercentage;
        this.wrapperView = wrapperView;
        this.sheetContainer = sheetContainer;
        // BottomSheetBehavior.from throws IllegalArgumentException unless sheetContainer already
        // sits in a CoordinatorLayout with a BottomSheetBehavior, so the wrapper must be built
        // that way before construction.
        getBehavior().setDraggable(draggable);
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return BottomSheetBehavior.from(sheetContainer);
    }

    // the wrapper goes into the window over the lower part of the laid-out anchor
    public void attachToAnchor() {
        // Before layout the anchor's size is 0, which gives a zero-sized sheet; an anchor 1600 px
        // tall with maxHeightPercentage 0.6 gives 960 px, with any fraction cut off by the cast.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchorView.getWidth(),
                (int) (anchorView.getHeight() * maxHeightPercentage), Gravity.BOTTOM);
        window.addContentView(wrapperView, params);
    }

    // the sheet and its placeholder leave the window
    public void remove() {
        for (View view : new View[]{wrapperView, placeholderView}) {
            // Views with no parent are skipped, so a second call to remove does nothing.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
