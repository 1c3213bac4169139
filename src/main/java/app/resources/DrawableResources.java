/*
 * Loads drawables through ContextCompat; mutate() gives each its own state, so tint, alpha or
 * bounds changes don't reach other drawables of the same id, and a missing one yields null.
 */
package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

/** Drawables of the SDK's resources, each a fresh copy that a caller may change. */
public final class DrawableResources {

    private DrawableResources() {
    }

    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        return drawable == null ? null : drawable.mutate();
    }
}
