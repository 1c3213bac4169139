/*
 * Single shared interpolator instances for the window's animations. Each PathInterpolator(x1, y1,
 * x2, y2) is a cubic curve from (0,0) to (1,1) shaped by the two given control points.
 */
package app.anim

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

/** The SDK window's animation curves. */
object Interpolators {
    /** Moves between two resting places: quick start, long settle. */
    val standard: Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
    /** Comes in from outside: starts at full speed. */
    val enter: Interpolator = PathInterpolator(0f, 0f, 0.2f, 1f)
    /** Leaves: ends at full speed. */
    val exit: Interpolator = PathInterpolator(0.4f, 0f, 1f, 1f)
    /**
     * fade and linear are separate instances of the same constant-speed curve.
     */
    val fade: Interpolator = LinearInterpolator()
    val linear: Interpolator = LinearInterpolator()
    val decelerate: Interpolator = DecelerateInterpolator()
    /**
     * Slow start, fast finish.
     */
    val easeIn: Interpolator = PathInterpolator(0.42f, 0f, 1f, 1f)
    /**
     * Fast start, slow finish.
     */
    val easeOut: Interpolator = PathInterpolator(0f, 0f, 0.58f, 1f)
    /** The window's panel sliding up from the bottom. */
    val panel: Interpolator = PathInterpolator(0.2f, 0.9f, 0.3f, 1f)
    /** The window's panel sliding in from the side. */
    val sidePanel: Interpolator = PathInterpolator(0.25f, 0.8f, 0.25f, 1f)
}
