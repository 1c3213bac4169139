package androidx.appcompat.widget;

import com.google.protobuf.Timestamp;
import java.util.Date;

/**
 * Stand-in for a helper that the code calls by an obfuscated name (no served AppCompat has it):
 * a protobuf Timestamp as a Date.
 */
public final class h_2 {
    private h_2() {
    }

    public static Date d(Timestamp timestamp) {
        return new Date(timestamp.getSeconds() * 1000L + timestamp.getNanos() / 1_000_000);
    }
}
