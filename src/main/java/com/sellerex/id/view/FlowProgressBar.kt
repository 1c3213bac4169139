/*
 * Draws the full-width gray track, then the blue fill on top of it. setProgress clamps the value
 * and asks for a redraw.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.sellerex.id.R

/** The flow's progress: a bar filled to a share (0 to 1) of its width. */
class FlowProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val track = Paint().apply { color = context.getColor(R.color.gray60) }
    private val fill = Paint().apply { color = context.getColor(R.color.id_blue) }
    private var progress = 0f

    fun setProgress(progress: Float) {
        // Out-of-range values are clamped: 1.4 fills the bar and -0.2 leaves it empty.
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
        // Drawn after the track so it covers it. Progress 0.25 on a 400 px bar fills 100 px.
        canvas.drawRect(0f, 0f, width * progress, height.toFloat(), fill)
    }
}
