/*
 * Shows a long toast for a failed chat action. It uses the file-not-found text only for
 * AttachmentError.FILE_NOT_FOUND and the could-not-open-attachment text for every other error
 * type.
 */
package util;

import android.view.View;
import android.widget.Toast;
import com.helpshift.R;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.AttachmentError;

/** Tells the user that an action of the chat failed. */
public final class ErrorNotifier {

    private ErrorNotifier() {
    }

    public static void show(ExceptionType error, View view) {
        int text = error == AttachmentError.FILE_NOT_FOUND ? R.string.hs__file_not_found_msg : R.string.hs__could_not_open_attachment_msg;
        Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
