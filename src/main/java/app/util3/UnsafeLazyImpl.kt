/*
 * A Lazy with no synchronization: the first access runs the initializer and caches the result, and
 * the initializer is then dropped.
 */
package app.util3

import java.io.Serializable

class UnsafeLazyImpl<T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    private var _value: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            // With no locking, the first access must happen on one thread; concurrent first reads
            // may each run the initializer.
            if (_value === UNINITIALIZED_VALUE) {
                _value = initializer!!()
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization writes an InitializedLazy, which forces the value first.
     */
    private fun writeReplace(): Any = InitializedLazy(value)
}
