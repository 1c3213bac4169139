// Stand-in: the listener wrapper that app.notification.ListenerDispatcher calls in the viewpager2
// library's package (viewpager2 has no such class). Written from its one caller: listener
// is told key and a result.
package androidx.viewpager2.widget

class KeyedListener(@JvmField val listener: Listener, @JvmField val key: Any?) {
    fun interface Listener {
        fun onResult(key: Any?, result: Any?)
    }
}
