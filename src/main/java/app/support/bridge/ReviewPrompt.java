/*
 * Shows a two-button review dialog and keeps the user's choice in a private preferences file. Each
 * choice then becomes a ReviewData on the review controller, which ApplyReviewTask applies at
 * once. The positive button records "reviewed", sets state 1 and then opens the app's store page
 * through a view intent. The negative button goes to LaterClickListener, which is handed this
 * prompt.
 */
package app.support.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import app.conversation2.ApplyReviewTask;
import app.conversation2.ReviewController;
import com.helpshift.R;
import review.ReviewData;

/**
 * The "review the app" dialog of a review request: Review records "reviewed" and opens the app's
 * store page, Later (LaterClickListener) records "later". What the user did is kept in the SDK's
 * preferences (review_action, review_state) and shown in the chat through ApplyReviewTask, and in the
 * rows that BotMessages builds again.
 */
public class ReviewPrompt {

    public final Context context;
    public final ReviewController controller;
    public final SharedPreferences store;
    /**
     * The last recorded action; it is null until recordAction runs, and setState copies whatever
     * it holds.
     */
    public String action;

    public ReviewPrompt(Context context, ReviewController controller) {
        this.context = context;
        this.controller = controller;
        // MODE_PRIVATE keeps the hs_review file readable only by this app; both keys live in it.
        store = context.getSharedPreferences("hs_review", Context.MODE_PRIVATE);
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context).setMessage(R.string.hs__review_request_message)
                .setPositiveButton(R.string.hs__review_button, (dialog, which) -> {
                    recordAction("reviewed");
                    setState(1);
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNegativeButton(R.string.hs__review_later, new LaterClickListener(this)).show();
    }

    public void recordAction(String action) {
        this.action = action;
        // apply() writes in the background, so the in-memory action is already set when setState
        // reads it right after.
        store.edit().putString("review_action", action).apply();
    }

    public void setState(int state) {
        store.edit().putInt("review_state", state).apply();
        // Built from the action field, so recordAction must come first; called alone, setState
        // pairs the state with the previous action or null.
        controller.pendingReview = new ReviewData(action, state);
        new ApplyReviewTask(controller, controller.pendingReview).run();
    }
}
