package app.notification

/** The result of a load: its value, or the error it failed with. */
sealed class Outcome<out T, out E> {
    data class Success<out T>(val result: T) : Outcome<T, Nothing>()
    data class Failure<out E>(val error: E) : Outcome<Nothing, E>()

    fun valueOrNull(): T? = (this as? Success)?.result
    fun success(): T? = valueOrNull()
}
