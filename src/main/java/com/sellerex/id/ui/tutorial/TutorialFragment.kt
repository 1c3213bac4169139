/*
 * Shows an intro tutorial as two pagers moved together: a text pager filled by PagePagerAdapter
 * and an image pager filled by ImagePagerAdapter, which the text pager's scroll listener scrolls
 * and scales. Both adapters add a fifth page only when the social feature flag is on, so their
 * page counts match when built under the same flag value. BackStackEntry records whether this is
 * the first tutorial screen, and that flag picks the toolbar content, the navigation fragment
 * class and whether the screen slides in. The two nested navigation fragments show and animate the
 * logo, skip, back and close controls.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import app.anim.Interpolators
import app.dialog.AnimatedFragment
import app.dialog.HeadFragment
import app.dialog.HeadNoneFragment
import app.dialog.NavigationFragment
import app.dialog.NavigationNoneFragment
import app.intro.IntroFragment
import app.intro.IntroPages
import app.intro.PageImages
import androidx.core.view.ViewCompat
import app.util.doWhenReady as styleButton
import app.util.dpToPx
import app.util.getMainActivity
import app.util.isTablet
import app.util.getBackStackEntry
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

class TutorialFragment : BaseFragment() {

    /**
     * Back stack record for the tutorial; isFirstPage is its only state, and every override below
     * that varies does so by this flag and the device type.
     */
    data class BackStackEntry(val isFirstPage: Boolean) : BackStack.Entry(), KParcelable {
        override val fragmentClass: Class<out BaseFragment> = TutorialFragment::class.java

        override fun getHeadFragmentClass(mainActivity: MainActivity) = HeadNoneFragment::class.java

        /**
         * Tablet first page gets NavigationNoneFragment, tablet later page NavigationFragment,
         * phone first page LogoNavigationFragment, phone later page BackNavigationFragment.
         */
        override fun getNavigationFragmentClass(activity: MainActivity): Class<out AnimatedFragment> =
                when {
                    activity.resources.isTablet -> if (isFirstPage) NavigationNoneFragment::class.java else NavigationFragment::class.java
                    else -> if (isFirstPage) LogoNavigationFragment::class.java else BackNavigationFragment::class.java
                }

        /**
         * False only on a tablet, past the first page, with the social feature enabled; any phone
         * or first page is navigable.
         */
        override fun isNavigable(activity: MainActivity) =
                !activity.resources.isTablet || isFirstPage || !SupercellId.sharedServices.features.socialFeatureEnabled

        override fun isSlideTransition() = !isFirstPage

        /**
         * Both offsets are zero whatever position or heights are passed in.
         */
        override fun getOffset(mainActivity: MainActivity, position: Int, screenHeight: Int, fragmentHeight: Int) = 0

        override fun getSlideOffset(mainActivity: MainActivity, position: Int, screenHeight: Int, fragmentHeight: Int) = 0

        /**
         * Writes the flag as a single int, 1 or 0; createFromParcel below must read exactly one
         * int to stay in step.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isFirstPage) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                // Any nonzero int restores isFirstPage as true.
                override fun createFromParcel(source: Parcel) = BackStackEntry(source.readInt() != 0)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    class PagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Holds factories rather than fragments, so each getItem call builds a new page. The
         * social flag is read once, when the adapter is built: four pages when off, five when on.
         */
        val pages: Array<() -> Any> = arrayOf<() -> Any>(
                IntroPage1Factory,
                IntroPage2Factory,
                IntroPage3Factory,
                IntroPage4Factory
        ).let { if (SupercellId.sharedServices.features.socialFeatureEnabled) it + IntroPage5Factory else it }

        object IntroPage1Factory: () -> Any {
            override fun invoke() =

                IntroFragment().apply {
                    // Keeps any arguments already present and only adds the analytics label, so
                    // nothing set earlier is lost.
                    val args = arguments ?: Bundle()
                    args.putString("analyticsLabel", "Intro 1")
                    arguments = args
                }

        }

        object IntroPage2Factory: () -> Any {
            override fun invoke() =

                IntroPages.create("tutorial_2.png",
                titleId = "tutorial_title_page_1",
                contentId = "tutorial_content_page_1",
                actionBtnId = "tutorial_action_btn_page_1",
                analyticsLabel = "Intro 2"
                )

        }

        object IntroPage3Factory: () -> Any {
            override fun invoke() =

                IntroPages.create("tutorial_3.png",
                titleId = "tutorial_title_page_2",
                contentId = "tutorial_content_page_2",
                actionBtnId = "tutorial_action_btn_page_2",
                analyticsLabel = "Intro 3"
                )

        }

        object IntroPage4Factory: () -> Any {
            /**
             * With the social flag off there is no fifth page, so this page takes the action
             * button id that page five uses otherwise.
             */
            override fun invoke() =

                IntroPages.create("tutorial_4.png",
                titleId = "tutorial_title_page_3",
                contentId = "tutorial_content_page_3",
                actionBtnId = if (SupercellId.sharedServices.features.socialFeatureEnabled) "tutorial_action_btn_page_3" else "tutorial_action_btn_page_4",
                analyticsLabel = "Intro 4"
                )

        }

        object IntroPage5Factory: () -> Any {
            override fun invoke() =

                IntroPages.create("tutorial_5.png",
                titleId = "tutorial_title_page_4",
                contentId = "tutorial_content_page_4",
                actionBtnId = "tutorial_action_btn_page_4",
                analyticsLabel = "Intro 5"
                )

        }

        /**
         * Factories return Any, so each result is cast here; a factory returning something other
         * than a Fragment throws ClassCastException at this point.
         */
        override fun getItem(position: Int): Fragment = pages[position]() as Fragment

        override fun getCount() = pages.size
    }

    class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Built under the same flag check as PagePagerAdapter.pages, so both pagers have the same
         * number of pages.
         */
        val imagePages: Array<() -> Any> = arrayOf<() -> Any>(
                TutorialImage1Factory,
                TutorialImage2Factory,
                TutorialImage3Factory,
                TutorialImage4Factory
        ).let { if (SupercellId.sharedServices.features.socialFeatureEnabled) it + TutorialImage5Factory else it }

        object TutorialImage1Factory: () -> Any {
            override fun invoke() =
                    PageImages.fromAsset("tutorial_1.png")
        }
        object TutorialImage2Factory: () -> Any {
            override fun invoke() =
                    PageImages.fromAsset("tutorial_2.png")
        }
        object TutorialImage3Factory: () -> Any {
            override fun invoke() =
                    PageImages.fromAsset("tutorial_3.png")
        }
        object TutorialImage4Factory: () -> Any {
            override fun invoke() =
                    PageImages.fromAsset("tutorial_4.png")
        }
        object TutorialImage5Factory: () -> Any {
            override fun invoke() =
                    PageImages.fromAsset("tutorial_5.png")
        }

        /**
         * Same cast rule as PagePagerAdapter.getItem: each factory result must be a Fragment.
         */
        override fun getItem(position: Int): Fragment = imagePages[position]() as Fragment

        override fun getCount() = imagePages.size
    }

    class LogoNavigationFragment : AnimatedFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
                inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            requireView().findViewById<ImageView>(R.id.navigation_logo)?.isVisible = true
            requireView().findViewById<Button>(R.id.skip_button)?.apply {
                isVisible = true
                // The analytics event is tracked first; if getMainActivity() returns null the
                // event is still logged but nothing is skipped.
                setOnClickListener {
                    SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")
                    getMainActivity()?.skip()
                }
            }
            // Filled before super.onViewCreated so the list is already set when the base class
            // runs; listOfNotNull drops any view missing from the layout.
            animatedViews = listOfNotNull(
                    requireView().findViewById<ImageView>(R.id.navigation_logo),
                    requireView().findViewById<Button>(R.id.skip_button),
                    requireView().findViewById<View>(R.id.navigation_divider)
            )
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Each view is hidden at once, then faded from alpha 0 to 1 over 300 ms after a 300 ms
         * delay once styleButton runs its callback.
         */
        override fun onEnterTransitionEnd(view: View) {
            listOfNotNull(
                    this.view?.findViewById<ImageView>(R.id.navigation_logo),
                    this.view?.findViewById<Button>(R.id.skip_button),
                    this.view?.findViewById<View>(R.id.navigation_divider)
            ).forEach {
                it.alpha = 0f
                it.styleButton {
                    // The callback may run after the fragment is removed, so the fade starts only
                    // while it is still added.
                    if (isAdded) {
                        it.animate()
                                .alpha(1f)
                                .setStartDelay(300)
                                .setDuration(300)
                                .setInterpolator(Interpolators.fade)
                                .start()
                    }
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {
            private val logoIds = listOf(R.id.navigation_logo)
        }
    }

    class BackNavigationFragment : HeadFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
                inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Both buttons come from the getters below, which need the view; by onViewCreated it
            // exists.
            backButton?.isVisible = true
            closeButton?.isVisible = true
            animatedViews = listOfNotNull(
                    backButton,
                    closeButton,
                    requireView().findViewById<View>(R.id.navigation_divider)
            )
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Looked up on each access rather than cached, so it is null before the view exists and
         * after it is destroyed.
         */
        override val backButton: View? get() = view?.findViewById<ImageButton>(R.id.navigation_back_button)

        override val closeButton: View? get() = view?.findViewById<ImageButton>(R.id.navigation_close_button)

        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {
            private val navigationButtonIds = listOf(R.id.navigation_back_button, R.id.navigation_close_button)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast accepts null, so a missing entry falls to the else branch; an entry of another
        // type throws ClassCastException.
        if ((getBackStackEntry() as BackStackEntry?)?.isFirstPage == true) {
            requireView().findViewById<ImageView>(R.id.toolbar_logo)?.isVisible = true
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.isVisible = true
            // Same analytics event and skip call as LogoNavigationFragment's skip button.
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Intro", "click", "Skip")
                getMainActivity()?.skip()
            }
        } else {
            // Later pages show the end logo and no skip button.
            requireView().findViewById<ImageView>(R.id.toolbar_logo_end)?.isVisible = true
        }

        // Uses the child fragment manager, so the pages belong to this fragment's lifecycle.
        val pagePagerAdapter = PagePagerAdapter(childFragmentManager)
        requireView().findViewById<RtlViewPager>(R.id.pager).apply {
            adapter = pagePagerAdapter
        }

        // Passing true lets the tab indicator refresh itself when the adapter's data changes.
        requireView().findViewById<TabLayout>(R.id.indicator).setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.pager), true)

        // Keeps the image pager in step with the page pager and shrinks images away from the current page
        requireView().findViewById<RtlViewPager>(R.id.pager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                this@TutorialFragment.view?.findViewById<FlowPager>(R.id.imagePager)?.run {
                    // Images away from the current page are raised by this many pixels, the pixel
                    // value of -20dp.
                    val offset = dpToPx(-20)
                    val rtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
                    // Fractional page position, negated in right-to-left layout so scrollX follows
                    // the mirrored direction.
                    val scrollAmount = (position + positionOffset) * if (rtl) -1 else 1
                    // floor holds the nearest page, not the lower one. Example: position 1,
                    // positionOffset 0.25, left-to-right gives scrollAmount 1.25, floor 1,
                    // distance 0.25 / 0.5 = 0.5, delta 1 - 0.15 = 0.85, so image 1 is scaled to
                    // 0.85 and raised by half the offset.
                    val floor = Math.rint(scrollAmount.toDouble()).toFloat()
                    // distance runs from 0 on a page to 1 halfway between pages, so delta runs
                    // from 1 down to 0.7, equal to the other images' fixed scale at the halfway
                    // point.
                    val distance = Math.abs(scrollAmount - floor) / 0.5f
                    val delta = 1 - 0.3f * distance
                    // Scrolls the image pager directly, one pager width per page; in right-to-left
                    // layout the value is negative.
                    scrollX = (width * scrollAmount).toInt()
                    (0 until childCount).forEach { i ->
                        getChildAt(i).findViewById<ImageView>(R.id.image)?.run {
                            // abs maps the negated right-to-left position back to a child index;
                            // only that child follows delta, all others get the fixed scale and
                            // full offset.
                            if (i == Math.abs(floor.toInt())) {
                                scaleX = delta
                                scaleY = delta
                                translationY = distance * offset
                            } else {
                                scaleX = 0.7f
                                scaleY = 0.7f
                                translationY = offset
                            }
                        }
                    }
                }
            }
        })
        // Keeps every page but the current one alive (3 for four pages, 4 for five), so each image
        // child exists for the scaling loop; it is set before the adapter is attached.
        requireView().findViewById<FlowPager>(R.id.imagePager)?.offscreenPageLimit = Math.max(1, pagePagerAdapter.pages.size - 1)
        requireView().findViewById<FlowPager>(R.id.imagePager)?.adapter = ImagePagerAdapter(childFragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
