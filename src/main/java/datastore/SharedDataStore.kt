/*
 * Lazily builds one store per process with double-checked locking, wrapping a SharedAccountStorage
 * for the given context.
 */
package datastore

import android.content.Context
import services.SharedAccountStorage

/** The data this app shares with its sibling apps, by key (one store per process). */
class SharedDataStore private constructor(context: Context) {
    val source: SharedAccountStorage? = SharedAccountStorage(context)

    companion object {
        @Volatile
        private var instance: SharedDataStore? = null

        @JvmStatic
        fun getInstance(context: Context): SharedDataStore =
            instance ?: synchronized(this) {
                // The application context is kept, so passing an Activity does not hold that
                // Activity alive.
                instance ?: SharedDataStore(context.applicationContext).also { instance = it }
            }
    }
}
