package com.helpshift.util;

import android.util.Log;
import java.io.File;

/** The support SDK's logger. */
public class x_2 {
    // the logger's settings (log times follow the server clock)
    public static final logging.LogConfig a = new logging.LogConfig();

    // debug
    public static void b(String tag, String message, Throwable error, Object extras) {
        Log.d(tag, message, error);
    }

    // warning
    public static void c(String tag, String message) {
        Log.w(tag, message);
    }

    // error
    public static void d(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    // true when there is no readable image file at path
    public static boolean g(String path) {
        return path == null || path.trim().isEmpty() || !new File(path).canRead();
    }
}
