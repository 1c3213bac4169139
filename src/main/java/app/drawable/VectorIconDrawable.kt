/*
 * Draws a fixed set of paths, each with its own paint, scaled from dp to pixels at the top-left of
 * the bounds. Alpha and the color filter are applied to every paint.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import app.util.density

/** An icon drawn from paths given in dp, each with its paint; name says which icon it is. */
class VectorIconDrawable(
    val name: String,
    private val width: Float,
    private val height: Float,
    private vararg val paths: Pair<Path, Paint>
) : Drawable() {
    override fun draw(canvas: Canvas) {
        canvas.save()
        // Translating before scaling keeps the bounds' offset in pixels while the path coordinates
        // are multiplied by density; for example, 24 dp at density 2 draws 48 px.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(density, density)
        for ((path, paint) in paths) {
            canvas.drawPath(path, paint)
        }
        canvas.restore()
    }

    override fun getIntrinsicWidth() = width.toInt()

    override fun getIntrinsicHeight() = height.toInt()

    override fun setAlpha(alpha: Int) {
        paths.forEach { it.second.alpha = alpha }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paths.forEach { it.second.colorFilter = colorFilter }
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
