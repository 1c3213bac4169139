package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet

/** The SDK's swiping pager. */
open class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
