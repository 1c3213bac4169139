/*
 * Finds the chat's reply box views once, at construction, by id under the given root view, and
 * hands this object to the listener classes it attaches to the send button and reply field.
 * EditorActionListener and SendClickListener share the sending path, and ConversationTextWatcher
 * sees each edit of the field. showInputError shows the error line and refresh hides it again,
 * while onShowProgress disables the send button.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.helpshift.R;

/**
 * The chat's reply box: the reply field, the send and attach buttons, the progress view and the line
 * that shows an input error. The send button and the keyboard's send action go to SendClickListener.
 */
public class ComposerView {

    public final View rootView;
    public final View replyBox;
    public final EditText replyField;
    public final View sendButton;
    public final View attachmentButton;
    public final View progressView;
    public final TextView errorView;
    public ChatPresenter presenter;
    // the support screen's menu, when it has one
    public ma.MenuHandler menuHandler;

    /**
     * Every lookup happens here, so rootView must already hold the reply box layout; presenter
     * stays reassignable because it is not final.
     */
    public ComposerView(View rootView, ChatPresenter presenter) {
        this.rootView = rootView;
        this.presenter = presenter;
        replyBox = rootView.findViewById(R.id.hs__conversation_reply_box);
        replyField = rootView.findViewById(R.id.hs__messageText);
        sendButton = rootView.findViewById(R.id.hs__sendMessageBtn);
        attachmentButton = rootView.findViewById(R.id.hs__attachmentBtn);
        progressView = rootView.findViewById(R.id.hs__conversation_progress);
        errorView = rootView.findViewById(R.id.hs__reply_error);
        sendButton.setOnClickListener(new SendClickListener(this));
        replyField.setOnEditorActionListener(new EditorActionListener(this));
        replyField.addTextChangedListener(new ConversationTextWatcher(this));
    }

    // the input is being edited again: its error goes
    public void refresh() {
        errorView.setVisibility(View.GONE);
    }

    /** The error for an input: 1 too short, 2 not an e-mail, 3 not a number, 4 not a date. */
    public void showInputError(int inputType) {
        // The index is inputType minus one, clamped into the array: 3 gives index 2, the number
        // error; 0 or less falls to the first message and anything above 4 to the date error.
        int[] messages = {R.string.hs__conversation_detail_error, R.string.hs__invalid_email_error,
                R.string.hs__invalid_number_error, R.string.hs__invalid_date_error};
        errorView.setText(messages[Math.max(0, Math.min(inputType, 4) - 1)]);
        errorView.setVisibility(View.VISIBLE);
    }

    public void onShowProgress() {
        sendButton.setEnabled(false);
    }

    // a hidden (GONE) button takes no touches; it stays enabled for when ScreenshotBinder shows it again
    public void onHideAttachmentButton() {
    }
}
