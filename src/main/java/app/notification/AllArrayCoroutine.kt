package app.notification

import kotlinx.coroutines.Deferred

/**
 * Results follow task order; the first failing await throws out.
 */
public suspend fun all(tasks: Array<Deferred<Any?>>): List<Any?> {
   val results: MutableList<Any?> = ArrayList(tasks.size)

   // Awaits the tasks one after another, keeping their order
   for (task in tasks) {
      results.add(task.await())
   }

   return results
}
