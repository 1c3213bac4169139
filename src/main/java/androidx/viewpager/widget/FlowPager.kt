package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet

/** The SDK's pager of tabs and flow pages. */
open class FlowPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
