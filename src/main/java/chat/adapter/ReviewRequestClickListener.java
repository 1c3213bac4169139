/*
 * Handles the tap on an agent's review-request button by opening the review prompt with the chat
 * screen's context and review.
 */
package chat.adapter;

import android.view.View;
import app.model.ReviewRequestMessage;
import app.support.bridge.ReviewPrompt;
import app.ui.ChatPresenter;
import app.ui.ChatScreen;

/** The button of an agent's review request: asks for the review in the review prompt. */
public class ReviewRequestClickListener implements View.OnClickListener {

    public final AdminReviewRequestAdapter adapter;
    public final ReviewRequestMessage message;

    public ReviewRequestClickListener(AdminReviewRequestAdapter adapter, ReviewRequestMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Casts twice, so adapter.listener must be an app.ui.ChatPresenter whose callback is a
        // ChatScreen; anything else fails the click with a ClassCastException.
        ChatScreen screen = (ChatScreen) ((ChatPresenter) adapter.listener).callback;
        new ReviewPrompt(screen.context, screen.review).show();
    }
}
