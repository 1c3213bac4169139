/*
 * Makes the keyboard's send action behave like a tap on the composer's send button.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionListener implements TextView.OnEditorActionListener {

    public final ComposerView host;

    public EditorActionListener(ComposerView host) {
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            host.sendButton.performClick();
        }

        // Returning false leaves the event unconsumed, so the editor still applies its default
        // handling.
        return false;
    }
}
