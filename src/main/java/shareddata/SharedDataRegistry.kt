/*
 * A process-wide map of pending shared-data requests, keyed first by data key and then by
 * authority.
 */
package shareddata

import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

/** Requests for a sibling app's shared data that wait for its answer: key, then the app's authority. */
object SharedDataRegistry {
    /**
     * Values are weak references, so a pending deferred that nothing else holds can be collected;
     * its entry then yields null.
     */
    val callbacks: MutableMap<String, MutableMap<String, WeakReference<CompletableDeferred<String>>>> = HashMap()
}
