/*
 * Pushes a validated email field into the form: its text with the cursor moved to the end, its
 * error message, and the required hint.
 */
package app.ui;

import com.google.android.material.textfield.TextInputEditText;
import com.helpshift.R;

import bb.Binder;
import form.ValidatedField;
import form.InputValidator.ValidationError;

public class EmailBinder implements Binder {

    public final FormHost host;

    public EmailBinder(final FormHost host) {
        this.host = host;
    }

    @Override
    public void onChanged(Object value) {
        ValidatedField field = (ValidatedField) value;
        FormViews views = host.views;
        String text = field.getText();
        views.emailField.setText(text);
        TextInputEditText emailField = views.emailField;
        // Moves the cursor past the last character, so further typing appends.
        emailField.setSelection(emailField.getText().length());

        FormViews errorViews = host.views;
        ValidationError error = field.error;
        boolean required = field.required;
        // An invalid address and an empty value both show the invalid email message; any other
        // error, including none, clears it.
        if (ValidationError.INVALID_EMAIL.equals(error)) {
            errorViews.setError(errorViews.emailLayout, errorViews.getString(R.string.hs__invalid_email_error));
        } else if (ValidationError.EMPTY.equals(error)) {
            errorViews.setError(errorViews.emailLayout, errorViews.getString(R.string.hs__invalid_email_error));
        } else {
            errorViews.setError(errorViews.emailLayout, null);
        }
        // The hint is changed only for a required field.
        if (required) {
            errorViews.emailField.setHint(errorViews.getString(R.string.hs__email_required_hint));
        }
    }
}
