package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import app.dialog.TouchDismissFragment
import app.util.dpToPx
import app.util.setTextKey
import com.sellerex.id.view.FlowProgressBar
import com.sellerex.id.R
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.roundToInt

abstract class FlowFragment : BaseFragment() {
    // The page index at which the head is reset and the first page is told its focus was cleared
    // after state restore.
    companion object {
        const val INITIAL_PAGE_INDEX = 0
    }

    // Null while detached, or when whatever sits in R.id.head is not a FlowHeadFragment.
    val headFragment: FlowHeadFragment?
        get() = (fragmentManager?.fragments?.filter { it.id == R.id.head }
            ?.filterIsInstance<FlowHeadFragment>())?.firstOrNull()

    class FlowHeadFragment : BaseFragment() {
        companion object {
            fun newInstance(
                title0: String,
                title1: String,
                title2: String?,
                clampPosition: Boolean
            ): FlowHeadFragment {
                // The titles and the clamp flag go into the arguments Bundle, so a recreated head
                // fragment reads them back. A null title2 gives the two-title layout.
                return FlowHeadFragment().apply {
                    val args = arguments ?: Bundle()
                    args.putString("title0", title0)
                    args.putString("title1", title1)
                    args.putString("title2", title2)
                    args.putBoolean("clampPosition", clampPosition)
                    arguments = args
                }
            }
        }

        private var titleViews = listOf<TextView>()
        private val flowProgressBar: FlowProgressBar? get() = view?.findViewById(R.id.flowProgressBar)

        fun updatePosition(position: Float) {
            // This is never below 1, so the progress division below cannot divide by zero. With
            // three titles it is 2.
            val maxPosition = max(1f, (titleViews.size - 1).toFloat())

            // Pager positions are shifted down by one. With clamping and three titles, position
            // 0.4 maps to 0, and position 2.6 maps to 1.6, which highlights title 2 and gives
            // progress 0.8. Without clamping the value can fall outside 0..maxPosition.
            val clampedPosition = if (arguments?.getBoolean("clampPosition") == true) {
                when {
                    (position - 1).toFloat() < 0 -> 0f
                    (position - 1).toFloat() > maxPosition -> maxPosition
                    else -> (position - 1).toFloat()
                }
            } else {
                (position - 1).toFloat()
            }

            val roundedPosition = clampedPosition.roundToInt()

            titleViews.forEachIndexed { index, titleView ->
                titleView.alpha = if (roundedPosition == index) 1f else 0.5f
            }

            flowProgressBar?.setProgress(clampedPosition / maxPosition)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_flow_head, container, false).apply {
                val title0 = arguments?.getString("title0")
                val title1 = arguments?.getString("title1")
                val title2 = arguments?.getString("title2")

                // Without title2, the middle view is removed from the layout.
                if (title2 == null) {
                    findViewById<TextView>(R.id.flowProgressTitle1)?.let { (it.parent as? ViewGroup)?.removeView(it) }
                }

                titleViews = listOfNotNull(
                    findViewById<TextView>(R.id.flowProgressTitle0),
                    findViewById<TextView>(R.id.flowProgressTitle1),
                    findViewById<TextView>(R.id.flowProgressTitle2)
                )

                // Texts are assigned by list index, not by view id. getOrNull leaves views past
                // the third title untouched.
                titleViews.forEachIndexed { index, titleView ->
                    listOf(title0, title1, title2).getOrNull(index)?.let { titleView.setTextKey(it) }
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Drops the destroyed views, so a later updatePosition changes nothing.
            titleViews = listOf()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Returning false leaves the touch unconsumed after focus is cleared.
            view.setOnTouchListener { _, _ ->
                activity?.currentFocus?.clearFocus()

                false
            }
        }
    }

    class FlowPagerAdapter(
        manager: FragmentManager,
        val fragmentFactories: Array<() -> Fragment>
    ) : FragmentPagerAdapter(manager) {
        /**
         * Weak references, so this map does not keep pages alive after they are released.
         */
        val pageRefs = mutableMapOf<Int, WeakReference<TouchDismissFragment>>()

        override fun getCount(): Int {
            return fragmentFactories.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Every factory must produce a TouchDismissFragment, or this cast throws
            // ClassCastException.
            return (super.instantiateItem(container, position) as TouchDismissFragment).apply {
                pageRefs[position] = WeakReference(this)
            }
        }

        override fun getItem(position: Int): Fragment {
            // Each call builds a new instance from the factory.
            return fragmentFactories[position].invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instance is kept across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_flow, container, false)
    }

    abstract fun createFragments(): Array<() -> Fragment>

    private val flowPager: FlowPager get() = requireView().findViewById(R.id.flowPager)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val flowPagerAdapter = FlowPagerAdapter(childFragmentManager, createFragments())

        flowPager.apply {
            adapter = flowPagerAdapter

            // The head receives the page plus its fractional offset, for example 1.5 halfway
            // between pages 1 and 2.
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    headFragment?.updatePosition(position + positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    // Does nothing if the page was never recorded or has been collected.
                    flowPagerAdapter.pageRefs[position]?.get()?.onFocusCleared()
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // The head is set directly for page 0 rather than through the listener.
        if (flowPager.currentItem == INITIAL_PAGE_INDEX) {
            headFragment?.updatePosition(INITIAL_PAGE_INDEX.toFloat())

            (flowPager.adapter as? FlowPagerAdapter)?.pageRefs?.get(INITIAL_PAGE_INDEX)?.get()?.onFocusCleared()
        }
    }

    override fun onDestroy() {
        // With no filter the keyboard is always hidden.
        hideKeyboard(null)

        super.onDestroy()
    }

    fun hideKeyboard(filter: ((View) -> Boolean)?) {
        activity?.currentFocus?.apply {
            // The keyboard stays up only when a view has focus and the filter accepts it. With no
            // focused view it is hidden.
            if (filter != null && filter(this)) {
                return
            }
        }

        activity?.let { app.util.hideKeyboard(it) }
    }

    open fun goToNextPage() {
        flowPager?.let {
            it.currentItem = it.currentItem + 1
        }
    }

    abstract class BackStackEntry : BackStack.Entry() {
        override fun getHeadTag(mainActivity: MainActivity): String {
            // The tag is bodyTag, a literal '$', then the head class's toString, so each body gets
            // its own head tag.
            return "${getBodyTag()}$${getHeadFragmentClass(mainActivity)}"
        }

        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return FlowHeadFragment::class.java
        }

        override fun getOffset(
            mainActivity: MainActivity,
            layoutHeight: Int,
            topOffset: Int,
            keyboardHeight: Int
        ): Int {
            // The space left after the top inset and keyboard. At 1 px per dp, 800 height, 24 top
            // and 0 keyboard give 776, then 366, clamped to 155.2, so the result is 179.
            val fullHeight = (layoutHeight - topOffset - keyboardHeight).toFloat()

            val offset = fullHeight - dpToPx(410)
            val min = dpToPx(70)
            val max = fullHeight * 0.2f

            return when {
                // The lower bound wins when 20% of the space is under 70dp.
                offset < min -> min
                offset > max -> max
                else -> offset
            }.roundToInt() + topOffset
        }

        override fun getSlideOffset(
            mainActivity: MainActivity,
            layoutHeight: Int,
            topOffset: Int,
            keyboardHeight: Int
        ): Int {
            val fullHeight = (layoutHeight - topOffset - keyboardHeight).toFloat()

            // With the same numbers, 396 is clamped to 180dp, so the result is 204.
            val offset = fullHeight - dpToPx(380)
            val min = dpToPx(100)
            val max = dpToPx(180)

            return when {
                offset < min -> min
                offset > max -> max
                else -> offset
            }.roundToInt() + topOffset
        }
    }
}
