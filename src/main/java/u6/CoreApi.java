/*
 * Only holds the Platform given at construction; it cannot be replaced.
 */
package u6;

import platform.Platform;

/** The installed SDK's core: its platform (locale, clock). */
public class CoreApi {

    public final Platform platform;

    public CoreApi(Platform platform) {
        this.platform = platform;
    }
}
