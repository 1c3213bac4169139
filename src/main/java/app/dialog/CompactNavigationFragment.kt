/*
 * Gives a compact panel the navigation layout and exposes its close button to HeadFragment's base.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

/** The navigation bar of a panel that does not fill the screen: its close button only. */
open class CompactNavigationFragment : HeadFragment() {
    /**
     * Looked up on each access, so it is null before the view exists and after it is destroyed.
     */
    override val closeButton: ImageButton? get() = view?.findViewById(R.id.navigation_close_button)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_navigation, container, false)
}
