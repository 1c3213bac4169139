package logging;

/** The logger's settings: log times are shifted by the server clock's offset. */
public class LogConfig {
    public volatile long timeOffsetMillis;
}
