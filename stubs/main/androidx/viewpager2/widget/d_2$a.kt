// Stand-in: the listener wrapper that app.notification.ListenerDispatcher calls under this obfuscated name
// in the viewpager2 library's package (viewpager2 has no such class). Written from its one caller: val$h
// is told val$i and a result.
package androidx.viewpager2.widget

class `d_2$a`(@JvmField val `val$h`: Listener, @JvmField val `val$i`: Any?) {
    fun interface Listener {
        fun a(key: Any?, result: Any?)
    }
}
