/*
 * Only holds values: parent may link another config, and current is one shared static slot, null
 * until set.
 */
package theme

/**
 * The SDK's theme: where it is loaded from, in order (assets, flags, built-in defaults), and how
 * it is shown. `current` is set by setupWithDelegate.
 */
class ThemeConfig(
    val sources: List<Any>,
    val animated: Boolean,
    val fullscreen: Boolean,
    val darkMode: Boolean,
    val parent: ThemeConfig?
) {
    companion object {
        @JvmStatic
        var current: ThemeConfig? = null
    }
}
