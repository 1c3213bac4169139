package logging

/** Where the SDK's verbose log goes: nowhere unless a logger is set. */
object LogConfig {
    interface Logger {
        fun v(message: String, value: Any?)
    }

    @JvmStatic
    var logger: Logger? = null
}
