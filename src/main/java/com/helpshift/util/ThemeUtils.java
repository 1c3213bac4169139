package com.helpshift.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The view/theme helpers (y_2) under their other name. */
public class ThemeUtils extends y_2 {

    public static void tintDrawable(Context context, Drawable drawable, int attr) {
        d(context, drawable, attr);
    }

    public static int getColor(Context context, int attr) {
        return b(context, attr);
    }
}
