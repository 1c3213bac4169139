/*
 * Marks every review-request row in the controller's list from a ReviewData. showReview hides
 * their buttons when the state is 1 and redraws. updateActions disables their action for state 1
 * without redrawing, so the change shows at the next refresh. callback must be a
 * ConversationController, since both casts require it. reset clears both reviews and leaves
 * loading as it is.
 */
package app.conversation2;

import app.model.ChatItem;
import app.model.ReviewRequestMessage;
import review.ReviewData;

/**
 * The app-review state of the open chat (callback is its ConversationController): once the user
 * answered a review request, its rows lose their button.
 */
public class ReviewController {

    public final Object callback;
    public ReviewData currentReview;
    public ReviewData pendingReview;
    public boolean loading;

    public ReviewController(Object callback) {
        this.callback = callback;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void showReview(ReviewData review) {
        for (ChatItem item : ((ConversationController) callback).conversation.messages) {
            if (item instanceof ReviewRequestMessage) {
                ((ReviewRequestMessage) item).buttonHidden = review.state == 1;
            }
        }
        ((ConversationController) callback).refresh();
    }

    public void updateActions(ReviewData review) {
        for (ChatItem item : ((ConversationController) callback).conversation.messages) {
            if (item instanceof ReviewRequestMessage) {
                ((ReviewRequestMessage) item).actionEnabled = review.state != 1;
            }
        }
    }

    public void reset() {
        currentReview = null;
        pendingReview = null;
    }
}
