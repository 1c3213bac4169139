/*
 * Formats and parses the server's UTC millisecond timestamps through one shared SimpleDateFormat
 * and builds per-locale formats for display. SimpleDateFormat keeps mutable state, so every use of
 * the shared formatter locks on it.
 */
package app.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one time/date helper of the support SDK: the server's timestamp format (UTC, milliseconds) and
 * the formats the screens show dates in.
 */
public class TimeUtils {

    public static final SimpleDateFormat formatter = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static SimpleDateFormat utc(String pattern) {
        // Locale.US keeps digits and fixed text the same whatever the device locale, so the server
        // format does not change with settings.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // (createdAt, epoch millis) now, by the server's clock
    public static com.helpshift.util.Pair<String, Long> getIdAndTimestamp(platform.Platform platform) {
        return getCurrentTimestamp(platform);
    }

    /** The server's time now (this clock plus the server time delta): formatted, and in epoch millis. */
    public static com.helpshift.util.Pair<String, Long> getCurrentTimestamp(platform.Platform platform) {
        // The delta is multiplied by 1000, so it is taken in seconds: a delta of 2 adds 2000 ms to
        // the local clock.
        long millis = System.currentTimeMillis() + (long) (platform.getServerTimeDelta() * 1000L);
        synchronized (formatter) {
            return new com.helpshift.util.Pair<>(formatter.format(new Date(millis)), millis);
        }
    }

    // epoch millis of a server timestamp; 0 when it does not parse
    public static long parseMillis(String timestamp) {
        try {
            synchronized (formatter) {
                // Only the leading text has to match the pattern; parse stops at the end of the
                // match.
                return formatter.parse(timestamp).getTime();
            }
        } catch (ParseException | NullPointerException e) {
            // A null timestamp throws NullPointerException from parse and lands here too, so null
            // and bad text both give 0, the same value as the epoch itself.
            return 0L;
        }
    }

    // a format for showing dates, e.g. "EEEE, MMMM dd, yyyy"
    public static SimpleDateFormat getDateFormat(String pattern, Locale locale) {
        // Unlike utc, this keeps the default time zone and returns a new, unshared instance on
        // each call.
        return new SimpleDateFormat(pattern, locale);
    }
}
