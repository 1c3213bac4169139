/*
 * Lazily holds the constant tag, exposed statically to Java callers.
 */
package logging

/** The tag of the SDK's log lines. */
object LogTags {
    @JvmStatic
    val defaultTag: Lazy<Any> = lazy { "IdSdk" }
}
