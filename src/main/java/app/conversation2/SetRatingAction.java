/*
 * Task that stores its rating in the holder's form state, with no range check and no notification.
 */
package app.conversation2;

import domain.Task;

public class SetRatingAction extends Task {

    public final FormViewModel holder;
    public final int rating;

    public SetRatingAction(FormViewModel holder, int rating) {
        this.holder = holder;
        this.rating = rating;
    }

    @Override
    public void execute() {
        holder.formState.rating = rating;
    }
}
