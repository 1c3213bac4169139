package app.util;

import android.content.Context;
import com.helpshift.util.y_2;

/** The theme helpers (y_2) under the name that the user's attachment row gives them. */
public final class UiUtils extends y_2 {

    // the colour a theme attribute names
    public static int getThemeColor(Context context, int attr) {
        return b(context, attr);
    }
}
