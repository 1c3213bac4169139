/*
 * Builds a vertical layout in code: a five-star rating bar that the user can set in whole stars,
 * with an empty full-width view under it. The bar's change handler reads the listener field on
 * every change, so the listener can be set or replaced at any time.
 */
package com.helpshift.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/** The bot's rating question: stars and, below them, the part shown after a rating. */
public class AdminCSATBotView extends LinearLayout {

    // hears what the user does with the rating view
    public interface AdminCSATBotListener {
        // the user rated (1-5 stars)
        void onRatingChanged(float rating);
    }

    public final RatingBar ratingBar;
    public final View bottomView;
    public AdminCSATBotListener listener;

    public AdminCSATBotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The indicator style alone would make the bar read-only, so setIsIndicator(false) below
        // turns touch input back on.
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleIndicator);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setIsIndicator(false);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // Changes made by code (fromUser false) and changes made while no listener is set are
            // dropped.
            if (fromUser && listener != null) {
                listener.onRatingChanged(rating);
            }
        });
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bottomView = new View(context);
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdminCSATBotListener(AdminCSATBotListener listener) {
        this.listener = listener;
    }
}
