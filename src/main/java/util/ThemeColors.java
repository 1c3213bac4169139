/*
 * Makes the inherited ThemeUtils colour lookup public as resolveColor, which passes the context
 * and attribute on unchanged.
 */
package util;

import android.content.Context;
import com.helpshift.util.ThemeUtils;

/** The colours that the theme's attributes name. */
public final class ThemeColors extends ThemeUtils {

    // the colour a theme attribute names
    public static int resolveColor(Context context, int attr) {
        return getColor(context, attr);
    }
}
