package app.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one time/date helper of the support SDK (util.TimeUtils, time.TimeUtil, x7.DateUtil and
 * app.date.DateFormatter are its other names): the server's timestamp format (UTC, milliseconds) and
 * the formats the screens show dates in.
 */
public class TimeUtils {

    public static final SimpleDateFormat formatter = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // epoch millis of a server timestamp; 0 when it does not parse
    // (createdAt, epoch millis) now, by the server's clock
    public static com.helpshift.util.Pair<String, Long> getIdAndTimestamp(platform.Platform platform) {
        return time.TimeUtil.getCurrentTimestamp(platform);
    }

    public static long parseMillis(String timestamp) {
        try {
            synchronized (formatter) {
                return formatter.parse(timestamp).getTime();
            }
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    // a format for showing dates, e.g. "EEEE, MMMM dd, yyyy"
    public static SimpleDateFormat getDateFormat(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }

    public static SimpleDateFormat getFormatter(String pattern, Locale locale) {
        return getDateFormat(pattern, locale);
    }
}
