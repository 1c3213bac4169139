/*
 * Callback that plays the fragment's animateIn on its view with the stored transition type and
 * animated flag, and does nothing when the fragment has no view.
 */
package app.dialog

import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.BaseFragment.AnimationType

internal class FragmentTransitionAction(
    private val transition: AnimationType,
    private val animated: Boolean
) : (BaseFragment, Any?) -> Unit {
    override fun invoke(fragment: BaseFragment, any: Any?) {
        fragment.view?.let { fragment.animateIn(it, transition, animated) }
    }
}
