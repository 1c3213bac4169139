package androidx.cardview.widget;

import android.graphics.drawable.Drawable;

import app.cardview.CardHost;

/**
 * Stand-in for the card view's host of its background strategy, called by an obfuscated name (the served
 * card view keeps its own host private): the card, its background drawable, whether content keeps clear
 * of the corners, and the shadow's insets.
 */
public class CardView$a implements CardHost {
    public final CardView this$0;
    public Drawable cardBackground;

    public CardView$a(CardView card) {
        this$0 = card;
    }

    public boolean getPreventCornerOverlap() {
        return this$0.getPreventCornerOverlap();
    }

    /** The shadow's insets; the card lays its content out inside them and its content padding. */
    public void setShadowPadding(int left, int top, int right, int bottom) {
        this$0.mShadowBounds.set(left, top, right, bottom);
        // The library's card also sets its padding to these plus its content padding here.
        this$0.requestLayout();
    }
}
