package billing;

import android.os.Bundle;
import android.util.Log;

/** Stand-in for the Play billing library's bundle helper under the name the shell calls (see README). */
public final class BillingHelper {
    public static int logLevel = Log.WARN;

    private BillingHelper() {
    }

    /** RESPONSE_CODE of the store's answer: 6 (error) without an answer, 0 (OK) when it has none. */
    public static int getResponseCode(Bundle bundle, String tag) {
        Object code = bundle == null ? Integer.valueOf(6) : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        Log.w(tag, "Unexpected response code: " + code);
        return 6;
    }

    public static String getDebugMessage(Bundle bundle, String tag) {
        Object message = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        return message == null ? "" : message.toString();
    }
}
