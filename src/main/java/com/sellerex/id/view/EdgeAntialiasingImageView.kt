/*
 * Draws exactly as ImageView does, except that each canvas it draws on first gets a filter that
 * adds anti-aliasing and bitmap filtering.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

/** An image view that draws its (scaled, rotated) image with smoothed edges. */
class EdgeAntialiasingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {
    private val filter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    override fun onDraw(canvas: Canvas) {
        // Set before super.onDraw so that the image itself is drawn through the filter.
        canvas.drawFilter = filter
        super.onDraw(canvas)
    }
}
