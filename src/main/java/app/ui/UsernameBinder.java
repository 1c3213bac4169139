/*
 * Pushes a validated name field into the form: its text with the cursor at the end, and its error
 * message.
 */
package app.ui;

import com.google.android.material.textfield.TextInputEditText;
import com.helpshift.R;

import bb.Binder;
import form.ValidatedField;
import form.InputValidator.ValidationError;

public class UsernameBinder implements Binder {

    public final FormHost host;

    public UsernameBinder(final FormHost host) {
        this.host = host;
    }

    @Override
    public void onChanged(Object value) {
        // value must be a ValidatedField.
        ValidatedField field = (ValidatedField) value;
        FormViews views = host.views;
        String text = field.getText();
        views.nameField.setText(text);
        TextInputEditText nameField = views.nameField;
        // Moves the cursor past the last character, so further typing appends.
        nameField.setSelection(nameField.getText().length());

        FormViews errorViews = host.views;
        ValidationError error = field.error;
        // An empty name and a name with only special characters both show the blank username
        // message; any other error, including none, clears it.
        if (ValidationError.EMPTY.equals(error)) {
            errorViews.setError(errorViews.nameLayout, errorViews.getString(R.string.hs__username_blank_error));
        } else if (ValidationError.ONLY_SPECIAL_CHARACTERS.equals(error)) {
            errorViews.setError(errorViews.nameLayout, errorViews.getString(R.string.hs__username_blank_error));
        } else {
            errorViews.setError(errorViews.nameLayout, null);
        }
    }
}
