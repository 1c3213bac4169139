// Stand-in: the listener wrapper that app.notification.ListenerDispatcher calls under this obfuscated name
// in the viewpager2 library's package (viewpager2 has no such class). Written from its one caller: the
// listener is told the key and a result.
package androidx.viewpager2.widget

class `d_2$a`(@JvmField val listener: Listener, @JvmField val key: Any?) {
    fun interface Listener {
        fun onResult(key: Any?, result: Any?)
    }
}
