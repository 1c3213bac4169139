/*
 * Wraps a thrown exception in a serializable Failure, so one slot can hold either a plain value or
 * a failure; exceptionOrNull tells the two apart.
 */
package app.util3

import java.io.Serializable

public class Result<T> : Serializable {
    class Failure(
        @JvmField
        public val exception: Throwable
    ) : Serializable {
        /**
         * Two failures are equal when their exceptions are equal.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    companion object {
        @JvmStatic
        public fun exceptionOrNull(value: Any?): Throwable? = if (value is Failure) {
            value.exception
        } else {
            null
        }
    }
}
