/*
 * A Lazy that runs its initializer at most once, using double-checked locking. A volatile read
 * returns a stored value without locking; otherwise the lock is taken and _value is checked again
 * before the initializer runs. The caller may supply the lock, so several objects can share one.
 */
package app.util3

import java.io.Serializable

class SynchronizedLazyImpl<T>(initializer: () -> T, lock: Any?, mask: Int) : Lazy<T>, Serializable {
    /**
     * Not volatile, because it is only read and cleared inside the synchronized block.
     */
    private var initializer: (() -> T)? = initializer
    @Volatile
    private var _value: Any? = UNINITIALIZED_VALUE
    // The given lock, else the instance itself
    private val lock: Any = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If the initializer throws, _value stays uninitialized and the initializer is
                    // kept, so the next access tries again.
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization writes an InitializedLazy, which computes the value first if needed.
     */
    private fun writeReplace(): Any = InitializedLazy(value)
}
