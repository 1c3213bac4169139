/*
 * Finds, among all users returned by an unfiltered userStore query, the first whose localId equals
 * conversationId, and hands a PostMessageTask carrying that user, the suggestion, the text and the
 * extra value to the controller's conversationSender. When no user matches, nothing is sent. The
 * lookup is a linear scan over the whole result.
 */
package app.conversation2;

import app.conversation.PostMessageTask;
import app.model.AdminSuggestionMessage;
import domain.Task;
import entity.ConversationUser;
import java.util.List;

public class PostFoundTask extends Task {
    public final ConversationController view;
    public final Long conversationId;
    public final String text;
    public final String extra;

    public final AdminSuggestionMessage suggestion;

    public PostFoundTask(ConversationController view, Long conversationId, AdminSuggestionMessage suggestion, String text, String extra) {
        this.view = view;
        this.conversationId = conversationId;
        this.suggestion = suggestion;
        this.text = text;
        this.extra = extra;
    }

    @Override
    public void execute() {
        ConversationUser found = null;
        List<ConversationUser> sessions = view.userStore.query(null, null, null);
        for (ConversationUser session : sessions) {
            if (session.localId.equals(conversationId)) {
                found = session;
                break;
            }
        }

        if (found != null) {
            view.conversationSender.send(new PostMessageTask(view.conversationSender, suggestion, found, text, extra));
        }
    }
}
