/*
 * Shows or hides the form's name and email fields together from a single visibility state, using
 * GONE so the hidden fields take up no layout space.
 */
package app.ui;

import android.view.View;

import bb.Binder;
import bb.VisibilityState;

public class RequiredFieldBinder implements Binder {

    public final FormHost host;

    public RequiredFieldBinder(final FormHost host) {
        this.host = host;
    }

    @Override
    public void onChanged(Object value) {
        VisibilityState state = (VisibilityState) value;
        FormViews views = host.views;
        if (state.visible) {
            views.nameField.setVisibility(View.VISIBLE);
            views.emailField.setVisibility(View.VISIBLE);
        } else {
            views.nameField.setVisibility(View.GONE);
            views.emailField.setVisibility(View.GONE);
        }
    }
}
