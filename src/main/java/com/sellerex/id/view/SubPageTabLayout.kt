/*
 * Builds tabs as equal-width TextViews, one per adapter page counted at the time of the call. A
 * page-change listener keeps their opacity in step with the pager. getTitleKey is read only while
 * tabs are built, so it must be set before setupWithPager.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.util.setTextKey

/**
 * The toolbar's tab strip: one tab per page of a pager, titled by localization key (getTitleKey),
 * or a single title (setTitleKey). A tab turns the pager to its page; the current page's tab is
 * the opaque one. setScrollPositions is taken for the callers' sake: the tabs follow page changes.
 */
class SubPageTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var getTitleKey: (Int) -> String? = { null }

    fun setupWithPager(pager: ViewPager, setScrollPositions: Boolean) {
        removeAllViews()
        for (position in 0 until (pager.adapter?.count ?: 0)) {
            addView(TextView(context).apply {
                setTextKey(getTitleKey(position))
                setOnClickListener { pager.currentItem = position }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // Marks the page that is already current, since onPageSelected fires only on later
        // changes.
        select(pager.currentItem)
    }

    fun setTitleKey(key: String) {
        removeAllViews()
        addView(TextView(context).apply { setTextKey(key) })
    }

    private fun select(position: Int) {
        for (index in 0 until childCount) {
            // Unselected tabs are drawn at half opacity. A position beyond the last tab leaves
            // every tab at half opacity.
            getChildAt(index).alpha = if (index == position) 1f else 0.5f
        }
    }
}
