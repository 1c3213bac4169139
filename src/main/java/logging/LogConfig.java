/*
 * Holds the SDK's logging settings: a shared logger and a per-instance time offset in
 * milliseconds.
 */
package logging;

/**
 * The logger's settings: where the SDK's verbose log goes (nowhere unless a logger is set), and
 * log times shifted by the server clock's offset.
 */
public class LogConfig {
    public interface Logger {
        void v(String message, Object value);
    }

    /**
     * Static and volatile: one logger for the whole process, and a write made on one thread is
     * seen by the others.
     */
    public static volatile Logger logger;

    public volatile long timeOffsetMillis;
}
