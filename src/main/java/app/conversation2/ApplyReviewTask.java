/*
 * Makes a finished review the controller's current one: it clears the pending slot and stops
 * loading, then shows the review and refreshes the actions for it.
 */
package app.conversation2;

import domain.Task;
import review.ReviewData;

public class ApplyReviewTask extends Task {

    public final ReviewController controller;
    public final ReviewData review;

    public ApplyReviewTask(final ReviewController controller, final ReviewData review) {
        this.controller = controller;
        this.review = review;
    }

    @Override
    public void run() {
        controller.currentReview = review;
        controller.pendingReview = null;
        controller.setLoading(false);
        controller.showReview(review);
        controller.updateActions(review);
    }

}
