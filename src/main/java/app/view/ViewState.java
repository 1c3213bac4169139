/*
 * Passes straight to View.isLaidOut and keeps no state of its own.
 */
package app.view;

import android.view.View;

/** What a view has been through. */
public final class ViewState {

    private ViewState() {
    }

    // the view has been laid out since it was last attached
    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
