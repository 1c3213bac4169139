package androidx.appcompat.widget;

import com.google.protobuf.Timestamp;
import java.util.Date;

/**
 * Stand-in for a helper that the code calls in this library package (no served version has it):
 * a protobuf Timestamp as a Date.
 */
public final class ProtoTimestamps {
    private ProtoTimestamps() {
    }

    public static Date toDate(Timestamp timestamp) {
        return new Date(timestamp.getSeconds() * 1000L + timestamp.getNanos() / 1_000_000);
    }
}
