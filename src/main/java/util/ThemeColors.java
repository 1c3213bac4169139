package util;

import android.content.Context;
import com.helpshift.util.y_2;

/** The colours that the theme's attributes name. */
public final class ThemeColors extends y_2 {

    // the colour a theme attribute names
    public static int resolveColor(Context context, int attr) {
        return b(context, attr);
    }
}
