/*
 * Maps a route to a body string in a ConcurrentHashMap, so threads read and write entries without
 * locking. Holder.INSTANCE is the one shared cache, created when Holder is first used.
 */
package network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last body of each GET route, given again when the backend answers 304 (not modified). */
public class RequestCache {
    public final Map<String, String> cache = new ConcurrentHashMap<>();

    public static class Holder {
        public static final RequestCache INSTANCE = new RequestCache();
    }
}
