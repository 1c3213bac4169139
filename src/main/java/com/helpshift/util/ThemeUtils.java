/*
 * Converts dp to pixels and reads colours from the current theme, then uses those colours to tint
 * drawables and to build gradient backgrounds. setTintedBackground chains the steps: it loads the
 * resource, tints it through getColor and sets it on the view.
 */
package com.helpshift.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import androidx.core.content.ContextCompat;

/** View and theme helpers: dp, theme colours, tints. */
public class ThemeUtils {

    // dp to pixels
    public static float dpToPx(Context context, float dp) {
        // Scales by the screen density, e.g. 8 dp at density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // the colour a theme attribute names
    public static int getColor(Context context, int attr) {
        // A theme without the attribute gives the default 0 (transparent); recycle in finally
        // returns the array even if getColor throws.
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    // tints a drawable with a theme colour
    public static void tintDrawable(Context context, Drawable drawable, int attr) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource. SRC_ATOP keeps the shape's alpha and
            // replaces its colour, and a null drawable is skipped.
            drawable.mutate().setColorFilter(getColor(context, attr), PorterDuff.Mode.SRC_ATOP);
        }
    }

    // a drawable resource, tinted with a theme colour, as the view's background
    public static void setTintedBackground(Context context, View view, int drawableRes, int attr) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        tintDrawable(context, drawable, attr);
        view.setBackground(drawable);
    }

    // a shadow: a gradient from the colour to transparent, with rounded corners of the given radius (px)
    public static void setGradientBackground(View view, int color, int radius, GradientDrawable.Orientation orientation) {
        // The mask keeps red, green and blue and sets alpha to 0, e.g. 0xFF336699 fades to
        // 0x00336699 along the orientation.
        GradientDrawable shadow = new GradientDrawable(orientation, new int[]{color, color & 0x00ffffff});
        shadow.setCornerRadius(radius);
        view.setBackground(shadow);
    }
}
