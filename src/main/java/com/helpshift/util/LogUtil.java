/*
 * Sends messages to android.util.Log at debug, warning and error levels, and checks whether a path
 * names a readable file.
 */
package com.helpshift.util;

import android.util.Log;
import java.io.File;

/** The support SDK's logger. */
public class LogUtil {
    // the logger's settings (log times follow the server clock)
    public static final logging.LogConfig logConfig = new logging.LogConfig();

    /**
     * extras is accepted but never written; only tag, message and error reach Log.d.
     */
    public static void debug(String tag, String message, Throwable error, Object extras) {
        Log.d(tag, message, error);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    // true when there is no readable image file at path
    public static boolean isUnreadableFile(String path) {
        // Null and blank paths, such as "  ", give true before any File is made.
        return path == null || path.trim().isEmpty() || !new File(path).canRead();
    }
}
