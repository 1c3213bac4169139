/*
 * Task that writes its enabled value into the holder's form state, with no check and no
 * notification.
 */
package app.conversation2;

import domain.Task;

public class SetFlagAction extends Task {

    public final FormViewModel holder;
    public final boolean enabled;

    public SetFlagAction(FormViewModel holder, boolean enabled) {
        this.holder = holder;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        holder.formState.enabled = enabled;
    }
}
