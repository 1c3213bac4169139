package com.helpshift.util;

/** The logger (x_2) under its other name. */
public class LogUtil extends x_2 {

    public static void debug(String tag, String message, Throwable error, Object extras) {
        b(tag, message, error, extras);
    }
}
