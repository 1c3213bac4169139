/*
 * TabConfig describes one tab, and TabPagerAdapter turns a list of them into pager pages, one per
 * config in list order. Only the current page is resumed, as set by the adapter's behaviour flag.
 */
package common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** A tab: its title's text key, its two icons when selected and when not, and its page. */
class TabConfig(
    val key: String,
    val leftIcon: String,
    val rightIcon: String,
    val leftIconDisabled: String,
    val rightIconDisabled: String,
    val fragmentClass: Class<out Fragment>
)

/** One page per tab, made from the tab's page class. */
class TabPagerAdapter(fragmentManager: FragmentManager, private val configs: List<TabConfig>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = configs.size

    /**
     * Each call builds a new page through the class's no-argument constructor; a class without one
     * makes newInstance throw.
     */
    override fun getItem(position: Int): Fragment = configs[position].fragmentClass.newInstance()
}
