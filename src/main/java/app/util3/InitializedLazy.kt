/*
 * A Lazy whose value is given up front, so it always reports being initialized.
 */
package app.util3

import java.io.Serializable

class InitializedLazy<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
