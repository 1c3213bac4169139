package com.sellerex.id.ui

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.PresentationInfo
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

/**
 * The SDK's window, opened by the entry object with the page to show ("INFO") and the game's
 * orientation ("ORIENTATION"). Here with the members that the entry object and app/util call; its
 * screens (the back stack of pages) come with the ui folders.
 */
class MainActivity : Activity() {
    var presentationInfo: PresentationInfo? = null
        private set
    var pendingInfo: PresentationInfo? = null
    private var backStack: List<Parcelable> = emptyList()
    private lateinit var content: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra("ORIENTATION", requestedOrientation)
        @Suppress("DEPRECATION")
        presentationInfo = intent.getParcelableExtra("INFO")
        pendingInfo = presentationInfo
        content = FrameLayout(this)
        setContentView(content)
        current = WeakReference(this)
    }

    override fun onStart() {
        super.onStart()
        SupercellId.onWindowClientStart()
    }

    override fun onStop() {
        super.onStop()
        SupercellId.onWindowClientStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (current?.get() == this) {
            current = null
        }
    }

    /** The pages of the account's profile, first at the bottom. */
    fun profileEntries(): Array<Parcelable> = emptyArray()

    fun replaceBackStack(vararg entries: Parcelable) {
        backStack = entries.toList()
    }

    fun showContent(show: Boolean) {
        content.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun dismissAnimated() {
        finish()
    }

    companion object {
        private var current: WeakReference<MainActivity>? = null

        @JvmStatic
        fun currentActivity(): MainActivity? = current?.get()
    }
}
