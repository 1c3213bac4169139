/*
 * Shows the account messages body as a pager with a single tab, and keeps the fragment's
 * recyclerView pointing at the list of the page currently reported by the pager adapter.
 * onViewCreated builds a MessagesPagerAdapter over the one headingKey tab. Its callback receives a
 * page view, takes the scroll listeners off the previous list, finds the new list and calls
 * attachScrollListeners. The tab strip takes its titles from that same adapter. The nested
 * BackStackEntry tells MainActivity which body, head and navigation fragments to use and what
 * offsets to lay them out with, choosing by split layout and the small-screen resource flag.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.SubPageTabLayout
import app.dialog.AnimatedFragment
import app.dialog.HeadFragment
import app.dialog.HeadLoggedInLandscapeFragment
import app.dialog.HeadLoggedInNarrowFragment
import app.dialog.NavigationFragment
import app.dialog.NavigationFragment as SplitNavigationFragment
import com.sellerex.id.ui.isSplitLayout
import messaging.AccountMessagesPage
import tabs.MessagesPagerAdapter
import tabs.MessagesTab
import app.util.dpToPx
import app.util.roundFloatToInt
import app.util.singletonListOf as singletonList

class MessagesFragment : BaseFragment() {

    companion object {
        @JvmField
        val headingKey = MessagesTab("account_messages_heading", AccountMessagesPage::class.java)
    }

    /**
     * Null until the pager callback reports a page view that has a RecyclerView as a direct child.
     */
    override var recyclerView: RecyclerView? = null

    /**
     * Looked up on every access, so it is null while the fragment has no view.
     */
    override val toolbar: View? get() = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_body_tabs, container, false)

    override fun onStart() {
        super.onStart()
        // Only a HeadLoggedInLandscapeFragment hosted in R.id.head gets the tab selection; other head types, or no
        // head, are left alone.
        val head = fragmentManager?.fragments.orEmpty().filter { it.id == R.id.head }.filterIsInstance<HeadLoggedInLandscapeFragment>().firstOrNull()
        head?.selectTab(-2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pagerAdapter = MessagesPagerAdapter(childFragmentManager, singletonList(headingKey)) {
            // Listeners come off the old list before the reference is replaced, so a list that is
            // no longer current keeps none of the scroll listeners attached to it earlier.
            recyclerView?.clearOnScrollListeners()
            // The page's list is the first RecyclerView among the page view's direct children
            recyclerView = (it as? ViewGroup)?.let { group -> (0 until group.childCount).mapNotNull { index -> group.getChildAt(index) } }
                ?.firstOrNull { child -> child is RecyclerView } as? RecyclerView
            // Runs after the reassignment, when recyclerView may be null because the page view was
            // not a ViewGroup or had no direct RecyclerView child.
            attachScrollListeners()
        }
        // The lookup is nullable, so a layout without R.id.tab_pager leaves the adapter unset.
        view.findViewById<FlowPager?>(R.id.tab_pager)?.adapter = pagerAdapter


        view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.apply {
            getTitleKey = pagerAdapter::getTitleKey
            // Done after the pager has its adapter; each tab's title comes from the adapter's
            // getTitleKey.
            setupWithPager(view.findViewById<FlowPager>(R.id.tab_pager), setScrollPositions = false)
        }
    }

    /**
     * Carries no data: writeToParcel writes nothing and CREATOR rebuilds a fresh instance.
     */
    class BackStackEntry : BackStack.Entry() {

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            /**
             * Nothing is read, which matches the empty writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }

        override fun getBodyFragmentClass(): Class<out BaseFragment> = MessagesFragment::class.java

        override fun getEnterOffset(mainActivity: MainActivity, index: Int, offset: Int, total: Int): Int =
            HeadLoggedInLandscapeFragment.computeTabOffset(index, offset, total)

        /**
         * The base offset depends only on the small-screen flag, and the caller's offset is added
         * to it. For instance, if dpToPx(64) gives 128.0, a small screen with offset 10 yields
         * 138.
         */
        override fun getOffset(mainActivity: MainActivity, index: Int, offset: Int, total: Int): Int = when {
            mainActivity.resources.getBoolean(R.bool.isSmallScreen) -> dpToPx(64).roundFloatToInt()
            else -> dpToPx(150).roundFloatToInt()
        }.plus(offset)

        override fun getSlideOffset(mainActivity: MainActivity, index: Int, offset: Int, total: Int): Int =
            HeadLoggedInLandscapeFragment.computeTabWidth(index, offset, total)

        /**
         * The split-layout check runs first, so a small screen in split layout still gets the
         * landscape head.
         */
        override fun getHeadFragmentClass(activity: MainActivity): Class<out BaseFragment> = when {
            isSplitLayout(activity) -> HeadLoggedInLandscapeFragment::class.java
            activity.resources.getBoolean(R.bool.isSmallScreen) -> HeadLoggedInNarrowFragment::class.java
            else -> HeadFragment::class.java
        }

        override fun getNavigationFragmentClass(activity: MainActivity): Class<out AnimatedFragment> = when {
            isSplitLayout(activity) -> SplitNavigationFragment::class.java
            else -> NavigationFragment::class.java
        }

        override fun isSlideTransition(): Boolean = true
        override fun isNavigable(activity: MainActivity): Boolean = !isSplitLayout(activity)
        override fun hasTabs(): Boolean = true

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }
}
