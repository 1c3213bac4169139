/*
 * Fills cardBounds with the card's colour and rounded corners, and gives the same shape as its
 * outline. buildShader sets cardBounds from the bounds on every bounds change; the package-private
 * fields feed it, so after changing useCompatPadding, shadowSize, radius or addPaddingForCorners
 * it must run again before the change shows.
 */
package app.cardview;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's background of {@link ElevatedCardImpl}: its colour in a rectangle with rounded corners, inset
 * by the shadow's room when the card pads for it. Its outline is that rectangle.
 */
public class RoundedDrawable extends Drawable {
    ColorStateList backgroundColor;
    float radius;
    float shadowSize;
    boolean useCompatPadding;
    boolean addPaddingForCorners;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF cardBounds = new RectF();

    public RoundedDrawable(ColorStateList backgroundColor, float radius) {
        this.radius = radius;
        // buildShader isn't run here, so cardBounds stays empty and draw paints nothing until
        // bounds are set.
        setColor(backgroundColor);
    }

    /** Lays the card's rectangle out in the given bounds (the drawable's own when null). */
    void buildShader(Rect bounds) {
        cardBounds.set(bounds == null ? getBounds() : bounds);
        if (useCompatPadding) {
            // With shadowSize 4 and radius 8 (corners padded) the insets are 7 and 9, so 100 by
            // 100 bounds leave an 86 by 82 card.
            cardBounds.inset((float) Math.ceil(ShadowDrawable.calculateHorizontalPadding(shadowSize, radius, addPaddingForCorners)),
                    (float) Math.ceil(ShadowDrawable.calculateVerticalPadding(shadowSize, radius, addPaddingForCorners)));
        }
    }

    void setColor(ColorStateList color) {
        // A null colour becomes transparent; the paint takes the colour for the drawable's current
        // state, falling back to the default colour.
        backgroundColor = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        paint.setColor(backgroundColor.getColorForState(getState(), backgroundColor.getDefaultColor()));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        buildShader(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(cardBounds, radius, radius, paint);
    }

    @Override
    public void getOutline(Outline outline) {
        Rect rounded = new Rect();
        // The outline is the rectangle rounded to whole pixels.
        cardBounds.round(rounded);
        outline.setRoundRect(rounded, radius);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
