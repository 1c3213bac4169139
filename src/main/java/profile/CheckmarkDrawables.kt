/*
 * Draws the parts of an animated checkmark strip. StripDrawable holds a white, round-capped stroke
 * paint and a progress from 0 to 1, and drawPart strokes only the first fraction of a path's
 * length. PolylineDrawable draws a line, CenterCircleDrawable a circle, and CheckmarkDrawable a
 * disc with a check; each redraws whenever its progress changes. The update listeners feed a
 * ValueAnimator's float into a drawable. CheckmarkUpdateListener splits one animation into the
 * disc's growth and the check's stroke.
 */
package profile

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.animation.Interpolator
import app.util.density

/**
 * The profile head's "logged in" checkmark strip, drawn in white on the blue area: a line to each
 * side of a circle that closes, then a checkmark in a disc. Each part draws up to its progress
 * (0 to 1), which its animator moves.
 */
abstract class StripDrawable : Drawable() {
    var animator: ValueAnimator? = null
    /**
     * Starts at 1, so a part is fully drawn until something sets a lower progress.
     */
    protected var drawn = 1f
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // Stroke width scales with density: 3 px at density 1, 6 px at density 2.
        strokeWidth = 3 * density
        strokeCap = Paint.Cap.ROUND
    }

    fun setProgress(value: Float) {
        drawn = value
        // invalidateSelf asks the host view to redraw, so each animator step becomes visible.
        invalidateSelf()
    }

    /** Draws the part of the path up to the fraction of its length. */
    protected fun Canvas.drawPart(path: Path, fraction: Float) {
        // getSegment copies the first length × fraction pixels, starting with a moveTo. An 80 px
        // line at 0.5 draws its first 40 px; at 0 the segment is empty and nothing shows.
        val measure = PathMeasure(path, false)
        val part = Path()
        measure.getSegment(0f, measure.length * fraction, part, true)
        drawPath(part, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/** A line through the points (in pixels from the drawable's corner), drawn from the first point on. */
class PolylineDrawable(private val points: Array<PointF>) : StripDrawable() {
    override fun draw(canvas: Canvas) {
        val path = Path()
        points.forEachIndexed { index, point ->
            if (index == 0) path.moveTo(bounds.left + point.x, bounds.top + point.y) else path.lineTo(bounds.left + point.x, bounds.top + point.y)
        }
        canvas.drawPart(path, drawn)
    }

    /**
     * Height is twice the largest y, so a line drawn at that y sits in the vertical middle; create
     * at density 2 gives points (0,40) and (80,40), an 80 × 80 box with the line across its
     * centre.
     */
    override fun getIntrinsicWidth(): Int = points.maxOf { it.x }.toInt()

    override fun getIntrinsicHeight(): Int = (2 * points.maxOf { it.y }).toInt()

    /** Draws the line from nothing; it reaches the circle as the circle starts to close (1060 ms). */
    fun start() {
        // Cancelling first stops an earlier run from writing progress alongside the new one;
        // progress drops to 0 at once, so the line stays hidden during the start delay.
        animator?.cancel()
        setProgress(0f)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 500L
            duration = 560L
            addUpdateListener(CircleUpdateListener(this@PolylineDrawable))
            start()
        }
    }

    companion object {
        /** The strip's left line: 40 dp long at 20 dp height, drawn towards the circle on its right. */
        fun create(): PolylineDrawable = PolylineDrawable(arrayOf(PointF(0f, 20f * density), PointF(40f * density, 20f * density)))
    }
}

/** The circle in the middle of the strip, closing clockwise from the top. */
class CenterCircleDrawable : StripDrawable() {
    override fun draw(canvas: Canvas) {
        // Insetting by the full stroke width keeps the stroke, which spreads half its width
        // outside the path, inside the bounds.
        val inset = paint.strokeWidth
        val path = Path().apply {
            // The arc starts at -90°, the top, and a positive sweep turns clockwise on screen, so
            // drawPart reveals it clockwise from the top.
            addArc(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, -90f, 359.9f)
        }
        canvas.drawPart(path, drawn)
    }
}

/** A white disc that grows to fill the circle (its progress), and the blue checkmark drawn in it (checkProgress). */
class CheckmarkDrawable : StripDrawable() {
    var checkProgress = 1f
        set(value) {
            field = value
            invalidateSelf()
        }
    private val disc = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var check: Path? = null

    /** Forgets the checkmark's path, made again for the bounds of the next draw. */
    fun reset() {
        check = null
    }

    override fun onBoundsChange(bounds: android.graphics.Rect) = reset()

    override fun draw(canvas: Canvas) {
        // Uses the shorter side so the disc and check fit non-square bounds; the disc's radius is
        // half that side times progress, e.g. 100 px at progress 0.4 gives 20 px.
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2 * drawn, disc)
        // The check is built once per bounds from fractions of size and then cached; at size 100
        // from the bounds' corner it runs from (28,52) to (44,68) to (74,36).
        val path = check ?: Path().apply {
            moveTo(bounds.left + 0.28f * size, bounds.top + 0.52f * size)
            lineTo(bounds.left + 0.44f * size, bounds.top + 0.68f * size)
            lineTo(bounds.left + 0.74f * size, bounds.top + 0.36f * size)
        }.also { check = it }
        // Set on every draw, so the check is stroked in this colour instead of the base paint's
        // white; the disc uses its own paint.
        paint.color = Color.rgb(0x1E, 0x88, 0xE5)
        canvas.drawPart(path, checkProgress)
    }
}

/** Moves a strip part's progress with its animator. */
class CircleUpdateListener(private val drawable: StripDrawable) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The cast holds because the animators built here use ofFloat; PolylineDrawable uses this
     * listener too.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) = drawable.setProgress(animation.animatedValue as Float)
}

/** Grows the checkmark's disc over the whole animation and draws its check over the second half, eased by the interpolator. */
class CheckmarkUpdateListener(private val checkmark: CheckmarkDrawable, private val interpolator: Interpolator) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Maps the raw 0..1 into the check's own 0..1: fraction 0.25 gives -0.5, clamped to 0;
        // 0.75 gives 0.5; 1 gives 1, each then eased by the interpolator. The disc follows the raw
        // fraction.
        val fraction = animation.animatedValue as Float
        checkmark.setProgress(fraction)
        checkmark.checkProgress = interpolator.getInterpolation(((fraction - 0.5f) * 2).coerceIn(0f, 1f))
    }
}
