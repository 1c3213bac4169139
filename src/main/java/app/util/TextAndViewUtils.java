/*
 * Static helpers: a null-safe blank test, a loose e-mail shape test on trimmed text, and a
 * rounded, stroked background with even padding.
 */
package app.util;

import java.util.regex.Pattern;

/** The text checks (blank, e-mail) and the coloured frame around a view. */
public final class TextAndViewUtils {
    private TextAndViewUtils() {
    }

    // the number pattern, made by its caller on first use
    public static Pattern numberPattern;

    private static final Pattern EMAIL = Pattern.compile("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");

    // null, empty or blank
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // looks like an e-mail address
    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    // a frame of the colour around the view: corner radius, line width and the room inside it
    public static void addFrame(android.view.View view, int color, float radius, float width, float inset) {
        android.graphics.drawable.GradientDrawable frame = new android.graphics.drawable.GradientDrawable();
        frame.setCornerRadius(radius);
        // Width and inset are rounded to whole pixels, so 1.5 becomes 2, and no dp conversion is
        // done.
        frame.setStroke(Math.round(width), color);
        view.setBackground(frame);
        int padding = Math.round(inset);
        view.setPadding(padding, padding, padding, padding);
    }
}
