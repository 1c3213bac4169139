/*
 * Supplies card styling that draws both the shadow and the rounded body itself through a
 * ShadowDrawable held in the host's cardBackground field. initialize installs a static corner
 * painter used by ShadowDrawable, so it affects every card drawn that way. Setters change the
 * drawable and then call updatePadding, which copies the drawable's padding into the host's shadow
 * padding and raises the view's minimum size to what the shadow and corners need. getMinWidth and
 * getMinHeight compute that minimum from the drawable's maxShadowSize, cornerRadius and padding.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.cardview.widget.CardView$a;

/**
 * {@link CardStyle} that draws the shadow and the rounded corners itself
 * with a {@link ShadowDrawable} background.
 */
public class ShadowedCardImpl implements CardStyle {

    /**
     * Scratch rectangle reused by the corner painter on every draw instead of allocating a new
     * one.
     */
    private final RectF tempRect = new RectF();

    @Override
    public void initialize() {
        // A static field, so the last style to run initialize decides how every ShadowDrawable
        // paints its body.
        ShadowDrawable.cornerPainter = new ShadowDrawable.CornerPainter() {
            @Override
            public void draw(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                float twoRadius = cornerRadius * 2;
                // Distance between opposite corner centres less one pixel; for 100 by 60 bounds
                // and radius 10, innerWidth is 79 and innerHeight 39.
                float innerWidth = bounds.width() - twoRadius - 1;
                float innerHeight = bounds.height() - twoRadius - 1;
                // Below one pixel of radius no arcs or edge strips are drawn and only the centre
                // rectangle fills the bounds.
                if (cornerRadius >= 1f) {
                    // corner radius grown by half a pixel
                    float roundedCornerRadius = cornerRadius + .5f;
                    tempRect.set(-roundedCornerRadius, -roundedCornerRadius, roundedCornerRadius, roundedCornerRadius);
                    int saved = canvas.save();
                    // Each arc is the 180 to 270 degree quarter, drawn at the origin; translating
                    // along the rotated x axis then turning 90 degrees walks clockwise through all
                    // four corners, e.g. from left+10.5 to left+89.5, which is right minus 10.5
                    // for width 100.
                    canvas.translate(bounds.left + roundedCornerRadius, bounds.top + roundedCornerRadius);
                    canvas.drawArc(tempRect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempRect, 180, 90, true, paint);
                    canvas.translate(innerHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempRect, 180, 90, true, paint);
                    canvas.translate(innerWidth, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempRect, 180, 90, true, paint);
                    canvas.restoreToCount(saved);
                    //draw top and bottom pieces
                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.top, bounds.right - roundedCornerRadius + 1f,
                            bounds.top + roundedCornerRadius, paint);

                    canvas.drawRect(bounds.left + roundedCornerRadius - 1f, bounds.bottom - roundedCornerRadius,
                            bounds.right - roundedCornerRadius + 1f, bounds.bottom, paint);
                }
                // center
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius, paint);
            }
        };
    }

    @Override
    public void updatePadding(CardHost host) {
        Rect shadowPadding = new Rect();
        ShadowDrawable shadowDrawable = shadowOf(host);
        // Padding comes from the drawable, so it reflects the shadow size and corner flag set on
        // it.
        shadowDrawable.getPadding(shadowPadding);
        int minWidth = (int) Math.ceil(getMinWidth(host));
        int minHeight = (int) Math.ceil(getMinHeight(host));
        CardView$a implementation = (CardView$a) host;
        // The minimum size is only ever raised, never lowered below a larger value already set on
        // the view.
        if (minWidth > implementation.this$0.getMinimumWidth()) {
            implementation.this$0.setMinimumWidth(minWidth);
        }
        if (minHeight > implementation.this$0.getMinimumHeight()) {
            implementation.this$0.setMinimumHeight(minHeight);
        }
        implementation.setShadowPadding(
                shadowPadding.left,
                shadowPadding.top,
                shadowPadding.right,
                shadowPadding.bottom
        );
    }

    @Override
    public float getElevation(CardHost host) {
        // Elevation here is the drawable's shadow size, not the view's elevation.
        return shadowOf(host).shadowSize;
    }

    @Override
    public void createBackground(CardHost host, Context ctx, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        ShadowDrawable bg = new ShadowDrawable(ctx.getResources(), backgroundColor, radius, elevation, maxElevation);
        CardView$a impl = (CardView$a) host;
        // The corner flag is set before the drawable is stored and updatePadding reads padding
        // from it.
        bg.addPaddingForCorners = impl.getPreventCornerOverlap();
        bg.invalidateSelf();
        impl.cardBackground = bg;
        impl.this$0.setBackgroundDrawable(bg);
        // Runs after cardBackground is assigned because shadowOf reads that field.
        updatePadding(impl);
    }

    @Override
    public ColorStateList getBackgroundColor(CardHost host) {
        return shadowOf(host).colors;
    }

    @Override
    public void setElevation(CardHost host, float shadowSize) {
        ShadowDrawable drawable = shadowOf(host);
        // Keeps the current maximum, changing only the shadow size.
        drawable.setShadowSize(shadowSize, drawable.maxShadowSize);
    }

    @Override
    public float getMaxElevation(CardHost host) {
        return shadowOf(host).maxShadowSize;
    }

    @Override
    public void setCornerRadius(CardHost host, float value) {
        ShadowDrawable drawable = shadowOf(host);
        if (value < 0f) {
            throw new IllegalArgumentException("Invalid radius " + value + ". Must be >= 0");
        }
        // Rounds half up to a whole pixel, e.g. 4.5 becomes 5 and 4.49 becomes 4; negatives were
        // rejected above.
        float rounded = (int) (value + .5f);
        // avoid setting same radius
        if (drawable.cornerRadius != rounded) {
            drawable.cornerRadius = rounded;
            // Marking dirty lets the drawable rebuild its shadow on the next draw.
            drawable.dirty = true;
            drawable.invalidateSelf();
        }
        // Runs even when the radius is unchanged, since the minimum size depends on the radius.
        updatePadding(host);
    }

    @Override
    public void refreshBackground(CardHost host) {
        ShadowDrawable bg = shadowOf(host);
        CardView$a impl = (CardView$a) host;
        // Re-reads the host's corner overlap setting so a changed flag reaches the drawable's
        // padding.
        bg.addPaddingForCorners = impl.getPreventCornerOverlap();
        bg.invalidateSelf();
        updatePadding(impl);
    }

    @Override
    public void setShadowElevation(CardHost host, float adjustedValue) {
        ShadowDrawable shadowDrawable = shadowOf(host);
        // Changes the maximum while keeping the current shadow size.
        shadowDrawable.setShadowSize(shadowDrawable.shadowSize, adjustedValue);
        updatePadding(host);
    }

    /**
     * Empty, since the setters here call updatePadding themselves.
     */
    @Override
    public void refreshPadding(CardHost host) {

    }

    @Override
    public float getMinHeight(CardHost host) {
        ShadowDrawable shadowDrawable = shadowOf(host);
        // Vertical space uses maxShadowSize scaled by 1.5; with maxShadowSize 4, cornerRadius 8
        // and padding 2 this gives 2 times max(4, 13) plus (6 + 2) times 2, which is 42.
        return 2 * (
                Math.max(
                        shadowDrawable.maxShadowSize,
                        shadowDrawable.cornerRadius
                                + shadowDrawable.padding
                                + shadowDrawable.maxShadowSize * 1.5f / 2
                ))
                + (shadowDrawable.maxShadowSize * 1.5f + shadowDrawable.padding) * 2;
    }

    @Override
    public float getMinWidth(CardHost host) {
        ShadowDrawable shadowDrawable = shadowOf(host);
        // The same formula without the 1.5 factor; with the same numbers it gives 2 times max(4,
        // 12) plus (4 + 2) times 2, which is 36.
        return 2 * (
                Math.max(
                        shadowDrawable.maxShadowSize,
                        shadowDrawable.cornerRadius
                                + shadowDrawable.padding
                                + shadowDrawable.maxShadowSize / 2
                ))
                + (shadowDrawable.maxShadowSize + shadowDrawable.padding) * 2;
    }

    @Override
    public float getCornerRadius(CardHost host) {
        return shadowOf(host).cornerRadius;
    }

    @Override
    public void setBackgroundColor(CardHost host, ColorStateList color) {
        ShadowDrawable drawable = shadowOf(host);
        drawable.setColor(color);
        drawable.invalidateSelf();
    }

    private ShadowDrawable shadowOf(CardHost host) {
        // Throws ClassCastException if the background was created by another style.
        return (ShadowDrawable) ((CardView$a) host).cardBackground;
    }
}
