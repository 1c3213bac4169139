/*
 * If the fragment is still added, slides the view horizontally back to its resting position over
 * 350 ms with no delay.
 */
package app.dialog

import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import app.anim.Interpolators
import com.sellerex.id.ui.BaseFragment

class SlideInAction(
    private val view: View,
    private val fragment: BaseFragment
) : () -> Unit {
    override fun invoke() {
        if (this.fragment.isAdded) {
            // sign is -1 in a right-to-left layout, which mirrors the slide direction.
            val sign = if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL) -1 else 1
            // Only a view not already offset is moved: width 600 starts at -300, or at +300 in a
            // right-to-left layout.
            if (view.translationX == 0f) {
                view.translationX = sign * -0.5f * view.width
            }
            view.alpha = 1f
            // Delay is reset to 0 and listeners are cleared because the view's
            // ViewPropertyAnimator keeps settings from earlier animations.
            view.animate()
                .setStartDelay(0L)
                .setDuration(350L)
                .setInterpolator(Interpolators.enter)
                .translationX(0f)
                .setListener(null)
                .apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setUpdateListener(null)
                    }
                }
                .start()
        }
    }
}
