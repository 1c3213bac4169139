/*
 * When an FAQ row's answer expands, smoothly scrolls the fragment's faqScrollView to the row's top
 * offset; collapsing does nothing.
 */
package app.ui

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.sellerex.id.R

/** An FAQ answer that opens is scrolled into sight in the FAQ's list. */
class DescriptionStateChangeListener(private val fragment: Fragment, private val itemRow: View) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        if (expanded) {
            // The safe calls skip a fragment without a view or a view without the scroll view.
            fragment.view?.findViewById<NestedScrollView>(R.id.faqScrollView)?.smoothScrollTo(0, itemRow.top)
        }
    }
}
