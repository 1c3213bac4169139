/*
 * Extends ThemeUtils only to add getThemeColor, which hands the context and theme attribute to the
 * inherited getColor.
 */
package app.util;

import android.content.Context;
import com.helpshift.util.ThemeUtils;

/** The theme helpers (ThemeUtils) under the name that the user's attachment row gives them. */
public final class UiUtils extends ThemeUtils {

    // the colour a theme attribute names
    public static int getThemeColor(Context context, int attr) {
        return getColor(context, attr);
    }
}
