package app.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one time/date helper of the support SDK: the server's timestamp format (UTC, milliseconds).
 */
public class TimeUtils {

    public static final SimpleDateFormat formatter = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // epoch millis of a server timestamp; 0 when it does not parse
    public static long parseMillis(String timestamp) {
        try {
            synchronized (formatter) {
                return formatter.parse(timestamp).getTime();
            }
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
