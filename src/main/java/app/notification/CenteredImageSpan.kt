/*
 * Draws an image span so that the drawable sits vertically centered on the text line. getSize
 * reports the drawable's right bound as its width and, when font metrics are passed in, sets them
 * around the middle of the text.
 */
package app.notification

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

internal class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
   public override fun draw(
      canvas: Canvas,
      text: CharSequence,
      start: Int,
      end: Int,
      x: Float,
      top: Int,
      y: Int,
      bottom: Int,
      paint: Paint
   ) {
      canvas.save()
      var translateY: Int = bottom - this.getDrawable().getBounds().bottom
      // The drawable moves up by half of the spare line height. For example, with top 0, bottom 40
      // and a drawable whose bounds bottom and height are both 20, this gives 20 - 10 = 10.
      translateY -= (bottom - top - this.getDrawable().getBounds().height()) / 2
      canvas.translate(x, translateY.toFloat())
      this.getDrawable().draw(canvas)
      canvas.restore()
   }

   public override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
      val drawable: Drawable = this.getDrawable()
      val bounds: Rect = drawable.getBounds()
      if (fm != null) {
         // Centers the drawable vertically around the middle of the text
         val fontMetrics: Paint.FontMetricsInt = paint.getFontMetricsInt()
         val halfHeight: Int = this.getDrawable().getBounds().height() / 2
         // For example, ascent -30 and descent 10 give a center of -10, so a drawable 20 high gets
         // top -20 and bottom 0.
         val center: Int = (fontMetrics.descent + fontMetrics.ascent) / 2
         val newTop: Int = center - halfHeight
         fm.top = newTop
         fm.bottom = center + halfHeight
         // Top and bottom take the image extents, while ascent and descent take whichever of the
         // font or image extent lies nearer the center.
         fm.ascent = Math.max(fontMetrics.ascent, newTop)
         fm.descent = Math.min(fontMetrics.descent, fm.bottom)
      }

      return bounds.right
   }
}
