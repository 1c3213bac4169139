package app.notification

import android.os.Handler
import android.os.Looper

/**
 * Runs an action on the main thread. If the caller is already on it, the action runs at once;
 * otherwise it is posted to a main-looper handler and runs later.
 */
public object MainThread {
   @JvmStatic
   public fun runOnMainThread(action: () -> Unit) {
      val mainLooper: Looper = Looper.getMainLooper()
      if (Looper.myLooper() == mainLooper) {
         action.invoke()
      } else {
         Handler(mainLooper).post(Runnable {
            action.invoke()
         })
      }
   }
}
