package com.google.android.play.core.appupdate;

/**
 * Stand-in for a string helper that the code calls by its obfuscated name in the Play Core
 * library (no served version has it): empty strings read as null.
 */
public final class t_2 {
    private t_2() {
    }

    public static String a(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
