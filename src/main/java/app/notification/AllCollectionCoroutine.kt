package app.notification

import kotlinx.coroutines.Deferred

/**
 * Results follow iteration order; the first failing await throws, dropping collected results.
 */
public suspend fun all(collection: Collection<Deferred<Any?>>): List<Any?> {
   val results: MutableList<Any?> = ArrayList(collection.size)
   val iterator: Iterator<Deferred<Any?>> = collection.iterator()

   // Awaits the tasks one after another, keeping their order
   while (iterator.hasNext()) {
      results.add(iterator.next().await())
   }

   return results
}
