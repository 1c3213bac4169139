/*
 * Hands each element of items, cast to ConversationUser, to the controller's
 * conversationSender.notifyUser in list order; an element of another type throws
 * ClassCastException.
 */
package app.conversation2;

import domain.Task;
import entity.ConversationUser;
import java.util.List;

public class ProcessItemsTask extends Task {

    public final ConversationController view;
    public final List items;

    public ProcessItemsTask(ConversationController view, List items) {
        this.view = view;
        this.items = items;
    }

    @Override
    public void execute() {
        for (ConversationUser user : (List<ConversationUser>) items) {
            view.conversationSender.notifyUser(user);
        }
    }
}
