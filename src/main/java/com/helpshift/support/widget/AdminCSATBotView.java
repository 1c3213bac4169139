package com.helpshift.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/** The bot's rating question: stars (a) and, below them, the part shown after a rating (b). */
public class AdminCSATBotView extends LinearLayout {

    // hears what the user does with the rating view
    public interface b_2 {
        // the user rated (1-5 stars)
        void a(float rating);
    }

    public final RatingBar a;
    public final View b;
    public b_2 listener;

    public AdminCSATBotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        a = new RatingBar(context, null, android.R.attr.ratingBarStyleIndicator);
        a.setNumStars(5);
        a.setStepSize(1);
        a.setIsIndicator(false);
        a.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser && listener != null) {
                listener.a(rating);
            }
        });
        addView(a, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        b = new View(context);
        addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdminCSATBotListener(b_2 listener) {
        this.listener = listener;
    }
}
