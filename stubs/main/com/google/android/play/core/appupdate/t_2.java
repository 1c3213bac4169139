// Stand-in: text helpers that the code calls under this obfuscated name in the app-update library's
// package; no served version of that library has them. Written from the callers.
package com.google.android.play.core.appupdate;

import java.util.regex.Pattern;

public final class t_2 {
    private t_2() {
    }

    // cached pattern, made by its caller on first use
    public static Pattern d;

    private static final Pattern EMAIL = Pattern.compile("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");

    // null, empty or blank
    public static boolean p(String s) {
        return s == null || s.trim().isEmpty();
    }

    // looks like an e-mail address
    public static boolean w(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    // a frame of the colour around the view: corner radius, line width and the room inside it
    public static void b(android.view.View view, int color, float radius, float width, float inset) {
        android.graphics.drawable.GradientDrawable frame = new android.graphics.drawable.GradientDrawable();
        frame.setCornerRadius(radius);
        frame.setStroke(Math.round(width), color);
        view.setBackground(frame);
        int padding = Math.round(inset);
        view.setPadding(padding, padding, padding, padding);
    }
}
