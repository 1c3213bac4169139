/*
 * Base conversation record: identifiers, display texts, flags, the issue, CSAT and load states,
 * and the observable list of chat items. isResolved and isPollable derive their answers from state
 * and publishId. refreshView asks the list's observer to redraw.
 */
package entity;

import app.conversation.ConversationBase;
import app.model.ChatItem;
import app.model.LoadState;
import app.csat.CsatState;
import app.util.TextAndViewUtils;
import com.helpshift.util.ObservableList;
import state.IssueState;
import ui.ConversationView;

/**
 * The conversation entity of the support SDK (conversation.Conversation adds the backend's fields).
 */
public class ConversationUser {

    public Long conversationId;
    public Long localId;
    public String publishId;
    public String authorId;
    public String title;
    public String subtitle;
    public String date;
    public boolean unread;
    public boolean closed;
    public boolean autoResolution;
    public boolean resolutionRejected;
    public IssueState state = IssueState.NEW;
    public CsatState csatState = CsatState.NONE;
    public LoadState loadState = LoadState.NONE;
    // its items; items.observer is the view that shows them
    public ObservableList<ChatItem> items = new ObservableList<>();
    public ConversationBase owner;

    // the conversation has come to an end
    public boolean isResolved() {
        switch (state) {
            case RESOLUTION_ACCEPTED:
            case RESOLUTION_EXPIRED:
            case REJECTED:
            case CLOSED:
            case ARCHIVED:
            case AUTHOR_MISMATCH:
                return true;
            // Every other state, NEW among them, counts as still going.
            default:
                return false;
        }
    }

    // the server knows it, so there is something to poll
    public boolean isPollable() {
        return !TextAndViewUtils.isBlank(publishId);
    }

    public void refreshView() {
        // instanceof also rules out a null observer, so a missing or different observer is simply
        // skipped.
        if (items.observer instanceof ConversationView) {
            ((ConversationView) items.observer).refreshMessages(false);
        }
    }
}
