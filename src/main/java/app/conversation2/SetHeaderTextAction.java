/*
 * Task that sets the holder's header text to the given string, skipping the write when the current
 * text already equals it.
 */
package app.conversation2;

import domain.Task;

public class SetHeaderTextAction extends Task {

    public final FormViewModel holder;
    public final String text;

    public SetHeaderTextAction(FormViewModel holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void execute() {
        if (!holder.headerText.getText().equals(text)) {
            holder.headerText.setText(text);
        }
    }
}
