package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.util.setTextKey

/** The toolbar's strip of page titles (their text keys from getTitleKey); a tap shows that page. */
class SubPageTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var getTitleKey: (Int) -> String? = { null }

    fun setupWithPager(pager: ViewPager, setScrollPositions: Boolean) {
        removeAllViews()
        for (index in 0 until (pager.adapter?.count ?: 0)) {
            addView(TextView(context).apply {
                setTextKey(getTitleKey(index))
                setOnClickListener { pager.currentItem = index }
            })
        }
    }
}
