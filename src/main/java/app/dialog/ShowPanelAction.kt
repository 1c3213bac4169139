/*
 * While the fragment is added, slides a panel view in from the side over 350 ms with ease-out.
 * Over the same time it fades in the main activity's dim view behind the panel. A
 * HideAnimatorListener is attached to the slide.
 */
package app.dialog

import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import app.util.getMainActivity
import com.sellerex.id.ui.BaseFragment
import app.anim.Interpolators

internal class ShowPanelAction(val view: View, val fragment: BaseFragment) : Function0<Unit> {
    override fun invoke() {
        if (fragment.isAdded) {
            fragment.getMainActivity()?.let {
                it.getDimView()?.apply {
                    visibility = View.VISIBLE
                    bringToFront()
                    alpha = 0f
                    animate().setStartDelay(0).setDuration(350).setInterpolator(Interpolators.easeOut).alpha(1f)
                }
            }

            // This runs after the dim view's bringToFront, so the panel ends up above the dim
            // layer.
            view.bringToFront()
            // The panel starts one full width off-screen: to the right, or to the left in
            // right-to-left layouts. A width of 300 gives 300 or -300.
            view.translationX = view.width * if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL) -1f else 1f
            view.alpha = 1f
            // Elevation starts at 0 and ElevationRiseListener raises it during the slide. The
            // property exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view.elevation = 0f
            val animator = view.animate().setStartDelay(0)
                    .setDuration(350)
                    .setInterpolator(Interpolators.easeOut)
                    .translationX(0f)
                    .setListener(HideAnimatorListener(this))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) animator.setUpdateListener(
                    ElevationRiseListener(this))
            animator.start()
        }
    }
}
