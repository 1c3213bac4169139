/*
 * Formats a byte count as B, KB or MB, with 1024 as the step between units.
 */
package app.model;

import java.util.Locale;

/** File sizes as the chat shows them. */
final class Size {

    private Size() {
    }

    static String text(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            // Rounds to whole KB: 1536 gives 2 KB and 1048575 gives 1024 KB. Locale.US keeps a dot
            // in the MB form, for example 5.0 MB.
            return String.format(Locale.US, "%.0f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}
