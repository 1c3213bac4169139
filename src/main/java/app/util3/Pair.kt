/*
 * A serializable two-value holder with equality and hashing over both components. It is a separate
 * type from kotlin.Pair, so equals matches only this class.
 */
package app.util3

import java.io.Serializable

class Pair<A, B>(
    val first: A,
    val second: B
) : Serializable {
    override fun toString(): String {
        // Prints as (first, second), for example (1, null).
        return "($first, $second)"
    }

    override fun equals(other: Any?): Boolean {
        // Same instance is equal; otherwise components compare with ==, so nulls equal nulls.
        if (this !== other) {
            if (other !is Pair<*, *>) {
                return false
            } else if (first != other.first || second != other.second) {
                return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        // Null components hash as 0; e.g. (1, 2) gives 31 * 1 + 2 = 33.
        val firstHash = if (first != null) first!!.hashCode() else 0
        return 31 * firstHash + if (second != null) second!!.hashCode() else 0
    }
}
