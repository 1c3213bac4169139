/*
 * A thread-safe Lazy without a lock. The initializer may run on several threads at once, but a
 * compare-and-set on b stores only the first result. Every caller then returns that stored value.
 */
package app.util3

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class SafeLazyImpl<T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile
    private var initializer: (() -> T)? = initializer
    /**
     * Holds UNINITIALIZED_VALUE until set and then the value; the field updater requires it to
     * stay volatile and of type Any.
     */
    @Volatile
    private var b: Any = UNINITIALIZED_VALUE

    companion object {
        // The field is looked up by name, so "b" must match the property above
        private val valueUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SafeLazyImpl::class.java,
            Any::class.java,
            "b"
        )
    }

    override val value: T
        get() {
            val result = b
            if (result !== UNINITIALIZED_VALUE) {
                return result as T
            } else {
                val func: (() -> T)? = initializer
                if (func != null) {
                    val newValue = func()
                    // A thread that loses the race discards its newValue and falls through to read
                    // the winner's value from b.
                    if (valueUpdater.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                        // Cleared only after the CAS succeeds, so any thread that then sees null
                        // is sure to find b already set.
                        initializer = null
                        return newValue
                    }
                }

                return b as T
            }
        }

    /**
     * Serialization writes an InitializedLazy, which forces the value to be computed first.
     */
    private fun writeReplace(): Any {
        return InitializedLazy(value)
    }

    override fun isInitialized(): Boolean = b !== UNINITIALIZED_VALUE

    override fun toString(): String {
        return if (b !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
    }
}
