/*
 * Closes the given error dialog once the animation it is attached to ends, and is used to dismiss
 * after the fade-out.
 */
package app.errordialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class DismissAnimatorListener(
    private val dialog: ErrorDialog
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        dialog.dismiss()
    }
}
