/*
 * Task that sets the holder's selected option when it differs and, only then, records the new text
 * with the tracking recorder.
 */
package app.conversation2;

import app.analytics.EventRecorder;
import domain.Task;

public class SetSelectedOptionAction extends Task {

    public final FormViewModel holder;
    public final String option;

    public SetSelectedOptionAction(FormViewModel holder, String option) {
        this.holder = holder;
        this.option = option;
    }

    @Override
    public void execute() {
        // An unchanged option causes neither a write nor a recorded event.
        if(!holder.selectedOption.getText().equals(option)){
            holder.selectedOption.setText(option);
            ((EventRecorder) holder.tracking.recorder).record(holder.selectedOption.getText(), 1);
        }
    }
}
