/*
 * Sets a fixed visibility on an image view when its animation ends; since Android also calls
 * onAnimationEnd after a cancel, a cancelled run applies it too.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

class ImageVisibilityListener(
    private val imageView: ImageView,
    startAlpha: Float,
    duration: Long,
    private val visibility: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        this.imageView.visibility = this.visibility
    }

    override fun onAnimationCancel(animation: Animator?) {
    }
}
