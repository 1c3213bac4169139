/*
 * Pairs each MessagesTab with a page: getItem builds the page by reflection from its class, which
 * therefore needs a public no-argument constructor, and setPrimaryItem reports the shown page's
 * view once per change.
 */
package tabs

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** A messages tab: its title's text key and its page. */
class MessagesTab(val key: String, val pageClass: Class<out Fragment>)

/** One page per tab; onPageView gets the view of the page shown. */
class MessagesPagerAdapter(
    fragmentManager: FragmentManager,
    private val tabs: List<MessagesTab>,
    private val onPageView: (View?) -> Unit
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var primary: Any? = null

    override fun getCount() = tabs.size

    override fun getItem(position: Int): Fragment = tabs[position].pageClass.newInstance()

    fun getTitleKey(position: Int): String? = tabs.getOrNull(position)?.key

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        val view = (item as? Fragment)?.view
        // setPrimaryItem runs often; comparing by identity fires onPageView once per new view, and
        // a page with no view yet is skipped until it has one.
        if (primary !== view && view != null) {
            primary = view
            onPageView(view)
        }
    }
}
