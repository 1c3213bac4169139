/*
 * Awaits the first deferred value, then the second, and returns both as a pair.
 */
package app.notification

import kotlinx.coroutines.Deferred

public suspend fun both(first: Deferred<Any?>, second: Deferred<Any?>): Pair<Any?, Any?> {
   return Pair(first.await(), second.await())
}
