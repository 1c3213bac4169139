// Stand-in: text helpers that the code calls under this obfuscated name in the app-update library's
// package; no served version of that library has them. Written from the callers.
package com.google.android.play.core.appupdate;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

public final class t_2 {
    private t_2() {
    }

    // cached pattern, made by its caller on first use
    public static Pattern d;

    private static final Pattern EMAIL = Pattern.compile("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");

    // empty strings read as null
    public static String a(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    // null, empty or blank
    public static boolean p(String s) {
        return s == null || s.trim().isEmpty();
    }

    // null or empty
    public static boolean q(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean s(String s) {
        return !p(s);
    }

    // looks like an e-mail address
    public static boolean w(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    // length without surrounding blanks
    public static int F(String s) {
        return s == null ? 0 : s.trim().length();
    }

    // a looked-up view must be there
    public static void b(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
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

    // a set of one view id
    public static Set<Integer> B(int id) {
        return Collections.singleton(id);
    }
}
