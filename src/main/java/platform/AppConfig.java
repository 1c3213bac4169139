/*
 * Holds whether the device is online and which Repository fetches conversations. online is
 * volatile, so a change made on one thread is seen by others. repository stays null until
 * something assigns it.
 */
package platform;

/**
 * The app's side of the SDK: whether the device is online and where conversations are fetched from.
 */
public class AppConfig {

    public volatile boolean online = true;
    public Repository repository;

    public boolean isOnline() {
        return online;
    }

    public Repository getRepository() {
        return repository;
    }
}
