package app.notification

import androidx.viewpager2.widget.`d_2$a`

internal class ListenerDispatcher(private val wrapper: `d_2$a`, private val result: Any?) : () -> Unit {
   override fun invoke() {
      val wrapper: `d_2$a` = this.wrapper
      // The result given at construction is passed on unchanged.
      wrapper.`val$h`.a(wrapper.`val$i`, this.result)
   }
}
