/*
 * Draws a card over a soft drop shadow. draw lays out cardBounds inside the bounds, leaving
 * maxShadowSize at the sides and 1.5 times it above and below, plus a shadow rectangle around it;
 * that layout is cached until dirty is set by a bounds or shadow-size change. The static calculate
 * methods give the padding for that room, adding corner space when addPaddingForCorners is set;
 * RoundedDrawable uses them too.
 */
package app.cardview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card's background of {@link ShadowedCardImpl}: a soft shadow below and around the card, then the card's
 * colour with rounded corners painted by {@link #cornerPainter}. The shadow's room is the drawable's padding,
 * half as much again below and above as at the sides.
 */
public class ShadowDrawable extends Drawable {
    /** Paints the card's rounded rectangle. */
    public interface CornerPainter {
        void draw(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }

    /**
     * Shared by every instance; when null, draw paints a plain rounded rectangle.
     */
    static CornerPainter cornerPainter;
    private static final double COS_45 = Math.cos(Math.toRadians(45));

    ColorStateList colors;
    float cornerRadius;
    float shadowSize;
    float maxShadowSize;
    /** The inset between the shadow's edge and the card, one dp. */
    final float padding;
    boolean dirty = true;
    boolean addPaddingForCorners = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF cardBounds = new RectF();
    private final RectF shadowBounds = new RectF();

    public ShadowDrawable(Resources resources, ColorStateList colors, float radius, float shadowSize, float maxShadowSize) {
        padding = resources.getDisplayMetrics().density;
        // The radius is rounded to the nearest whole pixel: 7.6 becomes 8.
        cornerRadius = (int) (radius + .5f);
        shadowPaint.setColor(Color.argb(0x37, 0, 0, 0));
        setColor(colors);
        setShadowSize(shadowSize, maxShadowSize);
    }

    static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        // Corner padding adds the gap a rounded corner leaves, (1 - cos 45°) of the radius: shadow
        // 4 and radius 8 give about 6.34.
        return addPaddingForCorners ? (float) (maxShadowSize + (1 - COS_45) * cornerRadius) : maxShadowSize;
    }

    static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize * 1.5f + (1 - COS_45) * cornerRadius) : maxShadowSize * 1.5f;
    }

    void setShadowSize(float shadowSize, float maxShadowSize) {
        this.shadowSize = shadowSize;
        // maxShadowSize is never below shadowSize, so the room reserved around the card covers the
        // shadow.
        this.maxShadowSize = Math.max(shadowSize, maxShadowSize);
        dirty = true;
        invalidateSelf();
    }

    void setColor(ColorStateList color) {
        colors = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        paint.setColor(colors.getColorForState(getState(), colors.getDefaultColor()));
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Here padding is the Rect argument, not the one-dp field; shadow 4 and radius 8 with
        // corner padding give 7 at the sides and 9 above and below.
        int vertical = (int) Math.ceil(calculateVerticalPadding(maxShadowSize, cornerRadius, addPaddingForCorners));
        int horizontal = (int) Math.ceil(calculateHorizontalPadding(maxShadowSize, cornerRadius, addPaddingForCorners));
        padding.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        dirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (dirty) {
            Rect bounds = getBounds();
            cardBounds.set(bounds.left + maxShadowSize, bounds.top + maxShadowSize * 1.5f,
                    bounds.right - maxShadowSize, bounds.bottom - maxShadowSize * 1.5f);
            shadowBounds.set(cardBounds);
            // A negative inset grows the rectangle: shadowSize 4 at density 2 spreads it by 2 px
            // on each side, then it moves down by 2.
            shadowBounds.inset(-shadowSize + padding, -shadowSize + padding);
            shadowBounds.offset(0, shadowSize / 2);
            dirty = false;
        }
        // The shadow's corner radius grows with its size, so its curve stays around the card's
        // corner.
        canvas.drawRoundRect(shadowBounds, cornerRadius + shadowSize, cornerRadius + shadowSize, shadowPaint);
        if (cornerPainter != null) {
            cornerPainter.draw(canvas, cardBounds, cornerRadius, paint);
        } else {
            canvas.drawRoundRect(cardBounds, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The shadow keeps its base alpha in proportion: 255 gives 0x37, 128 gives 27.
        shadowPaint.setAlpha(alpha * 0x37 / 0xff);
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
