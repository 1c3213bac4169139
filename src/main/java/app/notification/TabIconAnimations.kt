/*
 * Drives a tab bar held as views paired by index with TabConfig entries. initTabs sets the titles
 * and selects tab 0 without animation; bindTabs wires taps and, through the pager's page-change
 * listener, calls updateTabs, which switches each tab's two icons between enabled and disabled
 * images and bounces the newly selected pair. The config list is read again through a function on
 * every page change. setup, bind, select, setupTabs, selectTab and animateTabIcons only forward to
 * these, the last group supplying ProfileFragment.tabConfigs.
 */
package app.notification

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.anim.Interpolators
import app.util.setAssetImage
import app.util.setTextKey
import com.sellerex.id.R
import com.sellerex.id.ui.profile.ProfileFragment
import common.TabConfig

/**
 * The profile's tab bar (one view per tab, with a title and two icons): titles and icons, taps,
 * the selected tab in step with the pager, and the icons' bounce.
 */
object TabIconAnimations {
    fun initTabs(context: Context?, tabs: List<View>, configs: List<TabConfig>) {
        // zip stops at the shorter list, so tabs without a config, or configs without a tab, are
        // left untouched.
        tabs.zip(configs).forEach { (tab, config) -> tab.findViewById<TextView>(R.id.tab_title)?.setTextKey(config.key) }
        updateTabs(context, tabs, configs, 0, false)
    }

    fun setup(context: Context?, tabs: List<View>, configs: List<TabConfig>) = initTabs(context, tabs, configs)

    /** A tap on a tab calls onTap; the pager's page selects its tab. */
    fun bindTabs(context: Context?, tabs: List<View>, configs: () -> List<TabConfig>, pager: ViewPager?, onTap: (View, Int) -> Unit) {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { onTap(tab, index) } }
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // animate is true only on this path, so the icons bounce on a page change from the
            // pager, never on the initial selection.
            override fun onPageSelected(position: Int) = updateTabs(context, tabs, configs(), position, true)
        })
    }

    fun bind(context: Context?, tabs: List<View>, configs: () -> List<TabConfig>, pager: ViewPager?, onTap: (View, Int) -> Unit) =
        bindTabs(context, tabs, configs, pager, onTap)

    /** The tab at selectedTabIndex shows as selected (a negative index selects none). */
    fun updateTabs(context: Context?, tabs: List<View>, configs: List<TabConfig>, selectedTabIndex: Int, animate: Boolean) {
        tabs.zip(configs).forEachIndexed { index, (tab, config) ->
            val selected = index == selectedTabIndex
            tab.isSelected = selected
            tab.findViewById<ImageView>(R.id.tab_icon_left)?.setAssetImage(if (selected) config.leftIcon else config.leftIconDisabled)
            // Every tab gets an icon on each call, so a previously selected tab is switched back
            // to its disabled images.
            tab.findViewById<ImageView>(R.id.tab_icon_right)?.setAssetImage(if (selected) config.rightIcon else config.rightIconDisabled)
            if (selected && animate) {
                animateIcons(tab.findViewById(R.id.tab_icon_left), tab.findViewById(R.id.tab_icon_right))
            }
        }
    }

    fun select(context: Context?, tabs: List<View>, configs: List<TabConfig>, selectedTabIndex: Int, animate: Boolean) =
        updateTabs(context, tabs, configs, selectedTabIndex, animate)

    /** The older profile's calls (ProfileV1Fragment): a bar's tab views, bound to the profile's tabs. */
    fun getTabs(bar: ViewGroup): List<View> = (0 until bar.childCount).map { bar.getChildAt(it) }

    fun setupTabs(context: Context?, tabs: List<View>, pager: ViewPager?, onTap: (View, Int) -> Unit) {
        initTabs(context, tabs, ProfileFragment.tabConfigs)
        bindTabs(context, tabs, { ProfileFragment.tabConfigs }, pager, onTap)
    }

    fun selectTab(context: Context?, tabs: List<View>, selectedTabIndex: Int) =
        updateTabs(context, tabs, ProfileFragment.tabConfigs, selectedTabIndex, false)

    fun animateTabIcons(left: View?, right: View?) = animateIcons(left, right)

    fun animateIcons(left: View?, right: View?) {
        listOfNotNull(left, right).forEach {
            // Icons jump to 80% size and grow back to full size over 200 ms, which is the bounce;
            // a missing icon view is dropped by listOfNotNull.
            it.scaleX = 0.8f
            it.scaleY = 0.8f
            it.animate().scaleX(1f).scaleY(1f).setDuration(200L).setInterpolator(Interpolators.standard).start()
        }
    }
}
