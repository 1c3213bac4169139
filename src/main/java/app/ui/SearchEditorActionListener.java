/*
 * Runs the picker search on the field's current text for any editor action, then hides the soft
 * keyboard from the field's window.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** The keyboard's search key in the picker: searches and closes the keyboard. */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final ConversationalRenderer renderer;

    public SearchEditorActionListener(ConversationalRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        renderer.search(view.getText().toString());
        InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Any actionId counts, and returning true consumes the action so the default handling does
        // not run.
        return true;
    }
}
