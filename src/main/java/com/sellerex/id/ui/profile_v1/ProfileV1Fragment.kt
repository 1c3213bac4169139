/*
 * Builds a profile screen made of a body fragment holding a two-page tab pager and a separate head
 * fragment holding a second tab bar, and keeps the two bars in sync. The body finds the head
 * through the shared fragment manager and hands it the pager in onActivityCreated, then takes it
 * back in onDestroyView. While no pager is attached, the head's tabs work on their own: they
 * record the choice in selectedTab and trim the activity's back stack, and the body applies that
 * choice to the pager when its view state is restored. BackStackEntry tells the activity which
 * body and head classes to show and computes their vertical offsets from the screen height.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.PointF
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsEvents
import app.anim.Interpolators
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.view.EdgeAntialiasingImageView
import drawables.BlueAreaDrawable
import profile.CenterCircleDrawable
import profile.CheckmarkDrawable
import profile.CheckmarkUpdateListener
import profile.CircleUpdateListener
import tabs.FriendsFragment as FirstTabFragment
import profile.PolylineDrawable
import tabs.GamesFragment as SecondTabFragment
import app.notification.TabIconAnimations as TabUtils
import app.util.density
import app.util.dpToPx
import app.util.getMainActivity
import app.util.isTablet
import app.util.roundFloatToInt
import app.notification.TabIconAnimations
import app.util.getStartPadding
import app.util.ButtonStyler.setStartInset as setStartMargin
import app.util.setStartPadding

class ProfileV1Fragment : BaseFragment() {
    /**
     * Looked up again on every access from the manager that holds this fragment, not from
     * childFragmentManager, so the head is a sibling placed in the R.id.head container; null when
     * it is absent or not a HeadFragment.
     */
    private val head: HeadFragment? get() {
        return fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadFragment>()
            ?.firstOrNull()
    }
    /**
     * Call only while the view exists: a null view makes the cast fail instead of yielding null.
     */
    val tabPager: ViewPager get() = view?.findViewById<RtlViewPager>(R.id.tab_pager_v1) as ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile_v1, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The pages are children of this fragment, so their lifecycle follows this fragment's.
        val tabsFragmentManager = childFragmentManager

        tabPager.adapter = TabsAdapter(tabsFragmentManager)

        // Connects the head's tab bar to the pager, so taps on either bar move the same pager.
        val head = head
        head?.attachPager(tabPager)

        val tabsLayout = view?.findViewById<LinearLayout>(R.id.tabs) ?: return

        val tabs = TabUtils.getTabs(tabsLayout)

        // The first tab gets the start background and the last gets the end background; because of
        // the else-if, a single tab gets only the start one.
        tabs.forEachIndexed { index, tab ->
            if(index == 0) {
                tab.setBackgroundResource(R.drawable.tab_button_start)
            } else
            if(index == tabs.size-1) {
                tab.setBackgroundResource(R.drawable.tab_button_end)
            }
        }
        // Tapping another tab switches the page; tapping the current tab again only logs a
        // tab-switch event and plays the icon animation.
        TabUtils.setupTabs(context, tabs, tabPager) { tab, index ->
            if(tabPager.currentItem != index) {
                tabPager.currentItem = index
            } else {
                val analytics = SupercellId.sharedServices.analytics
                analytics.trackEvent(AnalyticsEvents.ButtonType.TAB_SWITCH)
                val leftIconView = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                val rightIconView = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                TabIconAnimations.animateTabIcons(leftIconView, rightIconView)
            }
        }
    }

    override fun onDestroyView() {
        // Puts the head back into pagerless mode before this view and its pager go away, so head
        // taps stop reaching a dead pager.
        head?.attachPager(null)
        super.onDestroyView()
    }

    class TabsAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager) {
        /**
         * Constructor references, so each getItem call builds a new page: index 0 makes
         * FirstTabFragment and index 1 makes SecondTabFragment, and getCount is 2.
         */
        val tabFactories = arrayOf(::FirstTabFragment, ::SecondTabFragment)
        override fun getCount(): Int = tabFactories.size
        override fun getItem(position: Int): Fragment = tabFactories[position]()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // A tab picked in the head while it had no pager wins over the restored page. For example,
        // head.selectedTab = 1 moves the pager to page 1, the field is then cleared so it is
        // applied only once, and the head highlights page 1.
        head?.also {
            it.selectedTab?.also { tabPager.currentItem = it }
            it.selectedTab = null
            it.selectTab(tabPager.currentItem)
        }

        val tabsLayout = view?.findViewById<LinearLayout>(R.id.tabs)

        // Highlights the same page in the body's own tab row, so both bars agree.
        tabsLayout?.also {
            val tabs = TabUtils.getTabs(tabsLayout)
            TabUtils.selectTab(context, tabs, tabPager.currentItem)
        }
    }

    class HeadFragment : BaseFragment() {
        /**
         * A tab chosen while no pager is attached, kept until the body applies it; null means
         * nothing is pending.
         */
        var selectedTab: Int? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile_v1_head, container, false)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // The key exists only if a value was saved, so a pending null survives recreation as
            // null and not as 0.
            if (savedInstanceState != null && savedInstanceState.containsKey("selectedTab")) {
                selectedTab = savedInstanceState.getInt("selectedTab")
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            selectedTab?.also {
                outState.putInt("selectedTab", it)
            }
            super.onSaveInstanceState(outState)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            var emailTextView = requireView().findViewById<TextView>(R.id.emailTextView)
            emailTextView?.also {
                it.text = SupercellId.sharedServices.email
            }

            // Initial setup of tabs
            attachPager(null)
            selectTab(selectedTab ?: 0)

            val blueArea = requireView().findViewById<FrameLayout>(R.id.blueArea)
            blueArea?.also {
                val activity = getMainActivity(this@HeadFragment)
                if(activity != null) {
                    val drawable = BlueAreaDrawable(activity)
                    drawable.setup(true, false)
                    blueArea.background = drawable
                }
                // Below API 18 the blue area is drawn with a software layer.
                if(Build.VERSION.SDK_INT < 18) {
                    it.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            }

            val checkmarkstumpLeftInset = requireView().findViewById<ImageView>(R.id.checkmarkstripLeftInset)
            checkmarkstumpLeftInset?.also {
                it.setImageDrawable(PolylineDrawable.create())
            }

            // On tablets each container takes a negative start margin of shadowWidth and an equal
            // extra start padding, so its background reaches under the shadow while its children
            // stay put. For example, with shadowWidth 12 px and padding 16 px, the margin becomes
            // -12 and the padding 28.
            if(resources.isTablet) {
                val shadowWidth = resources.getDimensionPixelSize(R.dimen.head_shadow_width)
                val root = view.findViewById<FrameLayout>(R.id.root)
                if (root != null) {
                    setStartMargin(root, -shadowWidth)
                    setStartPadding(root, getStartPadding(root) + shadowWidth)
                }
                val content = view.findViewById<LinearLayout>(R.id.content)
                if (content != null) {
                    setStartMargin(content, -shadowWidth)
                    setStartPadding(content, getStartPadding(content) + shadowWidth)
                }
                val headTabBar = view.findViewById<FrameLayout>(R.id.head_tab_bar)
                if (headTabBar != null) {
                    setStartMargin(headTabBar, -shadowWidth)
                }
                val endInset = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
                val headTabBarBackground = view.findViewById<View>(R.id.head_tab_bar_background)
                // A +shadowWidth margin inside a bar moved by -shadowWidth leaves this background
                // where it was.
                if (headTabBarBackground != null) {
                    setStartMargin(headTabBarBackground, shadowWidth)
                }
                val headTabBar2 = view.findViewById<FrameLayout>(R.id.head_tab_bar)
                if (headTabBar2 != null) {
                    val tabs = TabUtils.getTabs(headTabBar2)
                    for (tab in tabs) {
                        // Each tab is moved by shadowWidth less the end inset, to line up with the
                        // shifted bar.
                        setStartMargin(tab, shadowWidth - endInset)
                    }
                }
            }
        }

        override fun animateIn(view: View, animationType: BaseFragment.AnimationType, incoming: Boolean) {
            super.animateIn(view, animationType, incoming)

            // Only ENTER plays the checkmark strip intro; other animation types add nothing here.
            when(animationType) {
                BaseFragment.AnimationType.ENTER -> {
                    run {
                        val checkmarkstrip = this.view?.findViewById<View>(R.id.checkmarkstrip)
                        checkmarkstrip?.also {
                            // Each entry installs fresh drawables and restarts their progress from
                            // 0, so repeated entries replay the intro from the start.
                            val circleDrawable = CenterCircleDrawable()
                            checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripCenterCircle).setImageDrawable(
                                circleDrawable
                            )

                            circleDrawable.animator?.cancel()
                            circleDrawable.animator = null
                            circleDrawable.setProgress(0f)
                            circleDrawable.invalidateSelf()

                            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                            valueAnimator.interpolator = DecelerateInterpolator()
                            // The circle runs from 1060 ms to 1720 ms.
                            valueAnimator.startDelay = 1060L
                            valueAnimator.duration = 660L
                            valueAnimator.addUpdateListener(CircleUpdateListener(circleDrawable))
                            valueAnimator.start()
                            circleDrawable.animator = valueAnimator

                            val left = PolylineDrawable.create()
                            checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripLeft).setImageDrawable(left)
                            left.start()
                            // A horizontal segment at 20 dp height, from x = 40 dp to x = 0,
                            // scaled by the screen density.
                            val right = PolylineDrawable(arrayOf(PointF(40f * density, density * 20f), PointF(density * 0f, density * 20f)))
                            checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripRight).setImageDrawable(right)
                            right.start()

                            val checkmark = CheckmarkDrawable()
                            checkmarkstrip.findViewById<ImageView>(R.id.checkmarkstripCheckmark).setImageDrawable(
                                checkmark
                            )

                            checkmark.animator?.cancel()
                            checkmark.animator = null
                            checkmark.setProgress(0f)
                            checkmark.checkProgress = 0f
                            checkmark.reset()
                            checkmark.invalidateSelf()

                            val intermediateInterpolator = DecelerateInterpolator()
                            val animator = ValueAnimator.ofFloat(0f, 1f);
                            // The checkmark runs from 1280 ms to 1720 ms, so it finishes together
                            // with the circle.
                            animator.startDelay = 1280L;
                            animator.duration = 440L;
                            animator.addUpdateListener(CheckmarkUpdateListener(checkmark, intermediateInterpolator))
                            animator.start()
                            checkmark.animator = animator
                        }

                    }

                    run {
                        val loggedInLabel = this.view?.findViewById<TextView>(R.id.loggedInLabel)
                        if(loggedInLabel != null) {
                            // Both labels start 8 dp low and invisible, then rise while fading in
                            // after the checkmark: this one to half opacity between 1400 and 2500
                            // ms, the email to full opacity between 1600 and 2600 ms.
                            loggedInLabel.translationY = dpToPx(8)
                            loggedInLabel.alpha = 0f
                            loggedInLabel.animate().
                                            translationY(dpToPx(0)).
                                            alpha(0.5f).
                                            setStartDelay(1400L).
                                            setDuration(1100L).
                                            setInterpolator(Interpolators.standard).
                                            start()
                        }
                    }
                    run {
                        val emailTextView = this.view?.findViewById<TextView>(R.id.emailTextView)
                        if (emailTextView != null) {
                            emailTextView.translationY = dpToPx(8)
                            emailTextView.alpha = 0f
                            emailTextView.animate().
                                        translationY(dpToPx(0)).
                                        alpha(1.0f).
                                        setStartDelay(1600L).
                                        setDuration(1000L).
                                        setInterpolator(Interpolators.standard).
                                        start()

                        }
                    }
                }
                else -> {}
            }

        }

        /**
         * Does nothing once the view is gone; only the highlight changes, not any pager.
         */
        fun selectTab(tab: Int) {
            val headTabBar = view?.findViewById<FrameLayout>(R.id.head_tab_bar) ?: return
            val tabs = TabUtils.getTabs(headTabBar)
            TabUtils.selectTab(context, tabs, tab)
        }

        fun attachPager(tabPager: ViewPager?) {
            // Re-registers the head's tab click handling each time it is called; a null pager
            // selects the standalone mode.
            val headTabBar = view?.findViewById<FrameLayout>(R.id.head_tab_bar) ?: return
            val tabs = TabUtils.getTabs(headTabBar)
            TabUtils.setupTabs(context, tabs, tabPager)
            {
                tab, index ->
                if(tabPager != null) {
                    if(tabPager.currentItem != index) {
                        tabPager.currentItem = index
                    } else {
                        val analytics = SupercellId.sharedServices.analytics
                        analytics.trackEvent(AnalyticsEvents.ButtonType.TAB_SWITCH)
                        val leftIconView = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                        val rightIconView = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                        TabIconAnimations.animateTabIcons(leftIconView, rightIconView)
                    }
                } else {
                    // With no pager, every tap (including a repeat tap) highlights the tab, logs
                    // the event, animates the icons and records the index for the body to apply
                    // later.
                    TabUtils.selectTab(context, tabs, index)
                    val analytics = SupercellId.sharedServices.analytics
                    analytics.trackEvent(AnalyticsEvents.ButtonType.TAB_SWITCH)
                    val leftIconView = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val rightIconView = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    TabIconAnimations.animateTabIcons(leftIconView, rightIconView)

                    selectedTab = index
                    // Without a pager, cut the back stack back to the last profile entry.
                    val activity = getMainActivity(this)
                    if(activity != null) {
                        val entries = activity.entries;
                        // Keeps everything up to and including the newest profile entry. For
                        // example, [A, BackStackEntry, B, C] gives index 1, and take(2) leaves [A,
                        // BackStackEntry]; if there is no profile entry the stack is left as it
                        // is.
                        val indexOfLast = entries.indexOfLast { it is BackStackEntry }
                        if(indexOfLast > -1) {
                            val truncated = activity.entries.take(indexOfLast+1).toTypedArray()
                            activity.setStack(*truncated)
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries no state: writeToParcel writes nothing and the Parcel constructor ignores its
     * argument, so each restored entry equals a new one.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val fragmentClass: Class<out BaseFragment> = ProfileV1Fragment::class.java

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        override fun describeContents(): Int = 0

        override fun getBodyFragmentClass(): Class<out BaseFragment> {
            return fragmentClass
        }

        override fun getHeadFragmentClass(activity: MainActivity): Class<out BaseFragment> {
            return HeadFragment::class.java
        }

        override fun isSlideTransition(): Boolean = false

        override fun getOffset(activity: MainActivity, height: Int, leftOffset: Int, rightOffset: Int): Int {
            // 200 dp, rounded to pixels, below the left offset.
            return roundFloatToInt(dpToPx(200)) + leftOffset
        }

        override fun getEnterOffset(activity: MainActivity, height: Int, leftOffset: Int, rightOffset: Int): Int {
            return computeHeadTop(height, leftOffset, rightOffset)
        }

        override fun getExitOffset(activity: MainActivity, height: Int, leftOffset: Int, rightOffset: Int): Int {
            // Uses 10% of the height only when the space left after both offsets is at least 460
            // dp. For example, at density 3, a height of 2000 px with zero offsets passes the 1380
            // px limit and gives 200; a shorter height gives 0.
            if (height-leftOffset-rightOffset >= roundFloatToInt(dpToPx(460))) {
                return roundFloatToInt(0.1f * height)
            } else {
                return 0
            }
        }

        override fun getSlideOffset(activity: MainActivity, height: Int, leftOffset: Int, rightOffset: Int): Int {
            return computeContentOffset(height, leftOffset, rightOffset)
        }

        /**
         * Used by CREATOR; the parcel holds nothing to read.
         */
        constructor(parcel: Parcel) : this()

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            // Takes the space left after both offsets and 320 dp, clamps it to the range 175–220
            // dp, and adds leftOffset. For example, at density 2 with height 1200, leftOffset 100
            // and rightOffset 0: 1100 − 640 = 460, clamped to 440, so the result is 540.
            fun computeContentOffset(height: Int, leftOffset: Int, rightOffset: Int): Int {
                var contentOffset = height - leftOffset - rightOffset - dpToPx(320)
                val minOffset = dpToPx(175)
                val maxOffset = dpToPx(220)
                if (contentOffset < minOffset) {
                    contentOffset = minOffset
                } else if (contentOffset > maxOffset) {
                    contentOffset = maxOffset
                }
                return roundFloatToInt(contentOffset) + leftOffset
            }

            fun computeHeadTop(height: Int, leftOffset: Int, rightOffset: Int): Int {
                // Puts the head 220 dp above the larger of 320 dp plus rightOffset and 52.3% of
                // the height, measured up from the bottom. At density 2 with height 2000 and
                // rightOffset 0: max(640, 1046) + 440 = 1486, so headTop = 514, which passes the
                // 80 px check. With height 1000 the result is −80, which falls back to 0.
                val headTop = height - roundFloatToInt(Math.max(dpToPx(320) + rightOffset, height * 0.523f) + dpToPx(220))
                // Returns 0 when the head would land less than 40 dp plus leftOffset from the top.
                return if (headTop >= roundFloatToInt(dpToPx(40)) + leftOffset) headTop else 0
            }

            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry(parcel)
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
