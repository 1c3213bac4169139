package time;

import com.helpshift.util.Pair;

import platform.Platform;

import java.util.Date;

/** Another name of app.time.TimeUtils. */
public class TimeUtil extends app.time.TimeUtils {
    /** The server's time now (this clock plus the server time delta): formatted, and in epoch millis. */
    public static Pair<String, Long> getCurrentTimestamp(Platform platform) {
        long millis = System.currentTimeMillis() + (long) (platform.getServerTimeDelta() * 1000L);
        synchronized (formatter) {
            return new Pair<>(formatter.format(new Date(millis)), millis);
        }
    }
}
