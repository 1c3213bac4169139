/*
 * Dialog button listener that first records the later action on its prompt and then sets the
 * prompt to state 2.
 */
package app.support.bridge;

import android.content.DialogInterface;

public class LaterClickListener implements DialogInterface.OnClickListener {
    public final ReviewPrompt prompt;

    public LaterClickListener(ReviewPrompt reviewPrompt) {
        this.prompt = reviewPrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        prompt.recordAction("later");
        prompt.setState(2);
    }
}
