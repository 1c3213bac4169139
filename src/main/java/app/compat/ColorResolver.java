/*
 * A non-instantiable helper that turns a colour resource id into an ARGB colour int through
 * ContextCompat.
 */
package app.compat;

import android.content.Context;
import androidx.core.content.ContextCompat;

/** A colour resource as a colour. */
public final class ColorResolver {

    private ColorResolver() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
