package app.notification

import androidx.viewpager2.widget.KeyedListener

/**
 * When invoked, passes the stored result, together with the wrapper's key, to the wrapper's
 * listener.
 */
internal class ListenerDispatcher(private val wrapper: KeyedListener, private val result: Any?) : () -> Unit {
   override fun invoke() {
      val wrapper: KeyedListener = this.wrapper
      wrapper.listener.onResult(wrapper.key, this.result)
   }
}
