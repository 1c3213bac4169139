/*
 * If the fragment is still added, fades the view in to alpha 1 after a 175 ms delay, over 175 ms.
 */
package app.dialog

import android.os.Build
import android.view.View
import app.anim.Interpolators
import com.sellerex.id.ui.BaseFragment

class ShowViewAction(
    private val view: View,
    private val fragment: BaseFragment
) : () -> Unit {
    override fun invoke() {
        if (this.fragment.isAdded) {
            // Listeners are cleared because a view's ViewPropertyAnimator is reused, so listeners
            // from earlier animations would fire again.
            view.animate()
                .setStartDelay(175L)
                .setDuration(175L)
                .setInterpolator(Interpolators.standard)
                .alpha(1f)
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
