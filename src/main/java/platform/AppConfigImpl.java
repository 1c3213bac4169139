package platform;

/** The AppConfig the SDK creates; the name its callers cast to. */
public class AppConfigImpl extends AppConfig {
}
