/*
 * Looks up the new-conversation form's views once, by id under the root view, and keeps them in
 * final fields: each text input comes as a TextInputLayout with its field, and the attachment has
 * an image and two lines of text. setError puts a message on one layout, and getString reads a
 * string resource through the root view's context, so callers need no Context of their own.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.helpshift.R;

/** The views of the new-conversation form (layout hs__new_conversation_fragment). */
public class FormViews {
    public final View rootView;
    public final TextInputLayout subjectLayout;
    public final TextInputEditText subjectField;
    public final TextInputLayout descriptionLayout;
    public final TextInputEditText descriptionField;
    public final TextInputLayout nameLayout;
    public final TextInputEditText nameField;
    public final TextInputLayout emailLayout;
    public final TextInputEditText emailField;
    public final ImageView attachmentImage;
    public final TextView attachmentNameText;
    public final TextView attachmentSizeText;

    /**
     * rootView must be inflated from the form's layout, and any id it lacks leaves that field
     * null.
     */
    public FormViews(View rootView) {
        this.rootView = rootView;
        subjectLayout = rootView.findViewById(R.id.hs__conversationDetailLayout);
        subjectField = rootView.findViewById(R.id.hs__conversationDetail);
        descriptionLayout = rootView.findViewById(R.id.hs__descriptionLayout);
        descriptionField = rootView.findViewById(R.id.hs__description);
        nameLayout = rootView.findViewById(R.id.hs__usernameLayout);
        nameField = rootView.findViewById(R.id.hs__username);
        emailLayout = rootView.findViewById(R.id.hs__emailLayout);
        emailField = rootView.findViewById(R.id.hs__email);
        attachmentImage = rootView.findViewById(R.id.hs__screenshot);
        attachmentNameText = rootView.findViewById(R.id.attachment_file_name);
        attachmentSizeText = rootView.findViewById(R.id.attachment_file_size);
    }

    public void setError(TextInputLayout layout, String error) {
        // A null error clears the message shown under the layout's field.
        layout.setError(error);
    }

    public String getString(int id) {
        return rootView.getContext().getString(id);
    }
}
