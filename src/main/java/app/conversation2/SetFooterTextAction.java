/*
 * Task that sets the holder's footer text to the given string, skipping the write when the current
 * text already equals it.
 */
package app.conversation2;

import domain.Task;

public class SetFooterTextAction extends Task {

    public final FormViewModel holder;
    public final String text;

    public SetFooterTextAction(FormViewModel holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void execute() {
        if (!holder.footerText.getText().equals(text)) {
            holder.footerText.setText(text);
        }
    }
}
