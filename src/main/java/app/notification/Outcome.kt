package app.notification

/** How an action ended: its value, or its error. */
sealed class Outcome<out T, out E> {
    class Success<out T>(val value: T) : Outcome<T, Nothing>()

    class Failure<out E>(val error: E) : Outcome<Nothing, E>()
}
