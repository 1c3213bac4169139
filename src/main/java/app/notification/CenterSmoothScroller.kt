package app.notification

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
   public override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
      // Milliseconds per pixel: 0.0625 at 160 dpi.
      return 10.0F / displayMetrics.densityDpi
   }

   // Distance that moves the center of the view onto the center of the box
   public override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
      // Box 0..100 and view 10..30 give 50 - 20 = 30.
      return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart)
   }
}
