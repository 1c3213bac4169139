package services

import android.os.Handler
import android.os.Looper

/**
 * A value that the window's screens show: the last one set, and the listeners told of each new one
 * (on the main thread). refresh() loads it again.
 */
open class Store<T>(private val loader: () -> Unit = {}) {
    @Volatile
    var value: T? = null
        private set
    private val listeners = ArrayList<(T?) -> Unit>()

    fun set(newValue: T?) {
        Handler(Looper.getMainLooper()).post {
            value = newValue
            listeners.toList().forEach { it(newValue) }
        }
    }

    /** The first listener of a store that holds nothing yet loads it. */
    fun addListener(listener: (T?) -> Unit) {
        listeners.add(listener)
        if (value == null && listeners.size == 1) {
            refresh()
        }
    }

    fun removeListener(listener: (T?) -> Unit) {
        listeners.remove(listener)
    }

    fun subscribe(listener: (T?) -> Unit) = addListener(listener)
    fun unsubscribe(listener: (T?) -> Unit) = removeListener(listener)
    fun observe(listener: (T?) -> Unit) = addListener(listener)
    fun removeObserver(listener: (T?) -> Unit) = removeListener(listener)

    fun refresh() = loader()
    fun reload() = refresh()
}
