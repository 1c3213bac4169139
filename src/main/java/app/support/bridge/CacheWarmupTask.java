/*
 * Wraps the static CacheWarmer.warmUp call in a Runnable.
 */
package app.support.bridge;

import cache.CacheWarmer;

public final class CacheWarmupTask implements Runnable {
    @Override
    public void run() {
        CacheWarmer.warmUp();
    }
}
