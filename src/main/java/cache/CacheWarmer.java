/*
 * Runs an IndexLoadTask on the platform's faqData on the caller's thread; PlatformHolder.platform
 * must be an AndroidPlatform, or the cast throws.
 */
package cache;

import app.support.bridge.IndexLoadTask;
import com.helpshift.util.PlatformHolder;
import platform.AndroidPlatform;

/** Loads what the support screens read first: the FAQ search index (rebuilt when it can't be read). */
public class CacheWarmer {
    public static void warmUp() {
        new IndexLoadTask(((AndroidPlatform) PlatformHolder.platform).faqData).run();
    }
}
