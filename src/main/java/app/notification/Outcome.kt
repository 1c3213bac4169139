/*
 * Success and Failure fix the unused type parameter to Nothing, so through covariance each fits
 * any Outcome; valueOrNull and success both just return result.
 */
package app.notification

/** How a load or an action ended: its value, or the error it failed with. */
sealed class Outcome<out T, out E> {
    data class Success<out T>(val value: T) : Outcome<T, Nothing>()
    data class Failure<out E>(val error: E) : Outcome<Nothing, E>()

    /** The value, or null for a failure. */
    val result: T? get() = (this as? Success)?.value

    fun valueOrNull(): T? = result
    fun success(): T? = result
}
