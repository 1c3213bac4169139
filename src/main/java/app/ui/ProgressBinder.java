/*
 * Shows or hides the composer's progress view from a visibility state; when it shows the view, the
 * composer's onShowProgress hook runs first.
 */
package app.ui;

import android.view.View;

import bb.Binder;
import bb.VisibilityState;

public class ProgressBinder implements Binder {

    public final ChatScreen host;

    public ProgressBinder(final ChatScreen host) {
        this.host = host;
    }

    @Override
    public void onChanged(Object value) {
        VisibilityState state = (VisibilityState) value;
        ComposerView composer = host.composer;
        if (state.visible) {
            composer.onShowProgress();
            composer.progressView.setVisibility(View.VISIBLE);
        } else {
            // Hiding calls no composer hook and only changes the visibility.
            composer.progressView.setVisibility(View.GONE);
        }
    }
}
