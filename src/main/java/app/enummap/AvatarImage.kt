/*
 * Holds a profile picture's built-in avatar name and uploaded URL. name and first both read the
 * built-in name, second reads the URL, and EMPTY has neither.
 */
package app.enummap

/**
 * A profile picture: a built-in avatar's name, or the URL of an uploaded image, or both.
 */
data class AvatarImage(val inBuiltType: String?, val url: String?) {
    val name: String? get() = inBuiltType
    val first: String? get() = inBuiltType
    val second: String? get() = url

    companion object {
        @JvmField
        val EMPTY = AvatarImage(null, null)
    }
}
