/*
 * An immutable, serializable triple with value equality over its three components and a toString
 * of the form (a, b, c).
 */
package app.util3

import java.io.Serializable

public class Triple<out A, out B, out C>(
    val first: A,
    val second: B,
    val third: C
) : Serializable {
    override fun toString(): String {
        return "($first, $second, $third)"
    }

    override fun equals(other: Any?): Boolean {
        // The same instance is equal at once; otherwise the other object must be a Triple whose
        // components are equal, position by position.
        if (this !== other) {
            if (other !is Triple<*, *, *>) {
                return false
            } else if (first != other.first || second != other.second || third != other.third) {
                return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        // A null component hashes as 0.
        val firstHash = if (first != null) first!!.hashCode() else 0
        val secondHash = 31 * firstHash + if (second != null) second!!.hashCode() else 0
        // Same 31-multiplier scheme as Pair; e.g. (1, 2, 3) gives 31 * 33 + 3 = 1026.
        return 31 * secondHash + if (third != null) third!!.hashCode() else 0
    }
}
