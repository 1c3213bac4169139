/*
 * Supplies card styling that relies on the platform's own view elevation, keeping corner radius,
 * shadow size and padding flags on a RoundedDrawable stored in the host's cardBackground field.
 * createBackground installs that drawable, and every later getter and setter reads it back through
 * drawableOf. setShadowElevation is the hub: refreshBackground and refreshPadding route through
 * it, it rebuilds the shader only when a stored value changed, and it always finishes by
 * recomputing padding.
 */
package app.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.cardview.widget.CardView$a;

/**
 * {@link CardStyle} that leaves elevation to the view itself and clips it to the
 * outline of a {@link RoundedDrawable} background.
 */
public class ElevatedCardImpl implements CardStyle {
    @Override
    public void initialize() {

    }

    @Override
    public void updatePadding(CardHost host) {
        // Compat padding off means the view's elevation draws the shadow, so no inset is reserved
        // at all.
        CardView$a implementation = (CardView$a) host;
        if (!implementation.this$0.getUseCompatPadding()) {
            implementation.setShadowPadding(0, 0, 0, 0);
            return;
        }
        // The drawable's shadowSize serves as the maximum elevation for the padding math; both
        // helpers return fractional pixels that are rounded up, so 4.2 becomes 5.
        float maxElevation = drawableOf(host).shadowSize;
        float radius = drawableOf(host).radius;
        int hPadding = (int) Math.ceil(ShadowDrawable.calculateHorizontalPadding(maxElevation, radius, implementation.getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil(ShadowDrawable.calculateVerticalPadding(maxElevation, radius, implementation.getPreventCornerOverlap()));
        implementation.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public float getElevation(CardHost host) {
        // Elevation lives on the view, not the drawable, unlike getMaxElevation.
        return ((CardView$a) host).this$0.getElevation();
    }

    @Override
    public void createBackground(CardHost host, Context ctx,
                                 ColorStateList backgroundColor,
                                 float radius, float elevation, float maxElevation) {
        RoundedDrawable bg = new RoundedDrawable(backgroundColor, radius);
        CardView$a impl = (CardView$a) host;
        // Stored before setShadowElevation runs, because drawableOf reads cardBackground and would
        // otherwise find the old or a null background.
        impl.cardBackground = bg;
        impl.this$0.setBackgroundDrawable(bg);
        // Clipping to the outline keeps the card's children inside the drawable's rounded corners.
        impl.this$0.setClipToOutline(true);
        impl.this$0.setElevation(elevation);
        // maxElevation goes into the drawable's shadowSize, while elevation goes to the view.
        setShadowElevation(host, maxElevation);
    }

    @Override
    public float getMaxElevation(CardHost host) {
        return drawableOf(host).shadowSize;
    }

    @Override
    public ColorStateList getBackgroundColor(CardHost host) {
        return drawableOf(host).backgroundColor;
    }

    @Override
    public void setElevation(CardHost host, float value) {
        ((CardView$a) host).this$0.setElevation(value);
    }

    @Override
    public void setCornerRadius(CardHost host, float value) {
        RoundedDrawable drawable = drawableOf(host);
        // An unchanged radius skips the shader rebuild; padding is not recomputed here.
        if (value != drawable.radius) {
            drawable.radius = value;
            drawable.buildShader(null);
            drawable.invalidateSelf();
        }
    }

    @Override
    public void refreshBackground(CardHost host) {
        // Passing the current shadowSize means only a change in compat padding or corner overlap
        // can trigger a rebuild, while padding is still reapplied.
        setShadowElevation(host, drawableOf(host).shadowSize);
    }

    @Override
    public void setShadowElevation(CardHost host, float windowSize) {
        RoundedDrawable roundedDrawable = drawableOf(host);
        boolean useCompatPadding = ((CardView$a) host).this$0.getUseCompatPadding();
        boolean preventCornerOverlap = ((CardView$a) host).getPreventCornerOverlap();
        // All three values are compared, so toggling either flag alone rebuilds the shader even
        // when the size is the same.
        if (windowSize != roundedDrawable.shadowSize
                || roundedDrawable.useCompatPadding != useCompatPadding
                || roundedDrawable.addPaddingForCorners != preventCornerOverlap) {
            roundedDrawable.shadowSize = windowSize;
            roundedDrawable.useCompatPadding = useCompatPadding;
            roundedDrawable.addPaddingForCorners = preventCornerOverlap;
            roundedDrawable.buildShader(null);
            roundedDrawable.invalidateSelf();
        }
        updatePadding(host);
    }

    @Override
    public void refreshPadding(CardHost host) {
        setShadowElevation(host, drawableOf(host).shadowSize);
    }

    @Override
    public float getMinHeight(CardHost host) {
        // Both corners must fit, so a radius of 8 gives a minimum of 16.
        return 2 * drawableOf(host).radius;
    }

    @Override
    public float getCornerRadius(CardHost host) {
        return drawableOf(host).radius;
    }

    @Override
    public void setBackgroundColor(CardHost host, ColorStateList color) {
        RoundedDrawable drawable = drawableOf(host);
        drawable.setColor(color);
        drawable.invalidateSelf();
    }

    @Override
    public float getMinWidth(CardHost host) {
        return 2 * drawableOf(host).radius;
    }

    private RoundedDrawable drawableOf(CardHost host) {
        // Throws ClassCastException if the background was created by another style.
        return (RoundedDrawable) ((CardView$a) host).cardBackground;
    }
}
