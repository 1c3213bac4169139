package platform;

/**
 * The app's side of the SDK (app.platform.AppConfig and app.appconfig.AppConfig point here): whether the
 * device is online.
 */
public class AppConfig {

    public volatile boolean online = true;

    public boolean isOnline() {
        return online;
    }
}
