/*
 * Shows a maintenance screen whose main button dismisses through DismissClickListener. Its toolbar
 * back button pops the back stack, or is hidden when nothing lies beneath this screen. The nested
 * BackStackEntry tells MainActivity how to place the screen: body and head classes, a navigation
 * class picked by isFullScreen, a transparent, non-sliding presentation and a clamped top offset.
 * The entry holds no state, so nothing is written to the parcel and CREATOR always returns a fresh
 * entry.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.AnimatedFragment
import app.dialog.CompactNavigationFragment
import app.dialog.NavigationFragment
import app.util.dpToPx
import app.util.mainActivity
import com.sellerex.id.R
import kotlin.math.roundToInt

internal class MaintenanceModeFragment : BaseFragment() {
    internal class BackStackEntry : BackStack.Entry() {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun newArray(size: Int) : Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(source: Parcel) : BackStackEntry {
                    return BackStackEntry()
                }

            }
        }

        /**
         * getBodyFragmentClass returns this same class.
         */
        override val fragmentClass: Class<out BaseFragment> = MaintenanceModeFragment::class.java

        override fun getBodyFragmentClass() : Class<out BaseFragment> {
            return fragmentClass
        }

        override fun getNavigationFragmentClass(activity: MainActivity): Class<out AnimatedFragment> {
            // A full-screen layout gets NavigationFragment; otherwise the compact variant is used.
            return isFullScreen(activity).let {
                if (it) NavigationFragment::class.java else CompactNavigationFragment::class.java
            }
        }

        override fun getHeadFragmentClass(mainActivity: MainActivity) : Class<out BaseFragment> {
            return MaintenanceModeHeadFragment::class.java
        }

        override fun getOffset(
            mainActivity: MainActivity,
            layoutHeight: Int,
            topOffset: Int,
            keyboardHeight: Int
        ) : Int {
            // The same clamp as the flow entries, but capped at a third of the available height.
            // With 1200px available and 410dp at 820px, 380 stays under the 400 cap.
            val fullHeight = (layoutHeight - topOffset - keyboardHeight).toFloat()

            val offset = fullHeight - dpToPx(410)
            val min = dpToPx(70)
            val max = fullHeight / 3f

            return when {
                offset < min -> min
                offset > max -> max
                else -> offset
            }.roundToInt() + topOffset
        }

        override fun isSlideTransition() : Boolean {
            return false
        }

        override fun isTransparent(mainActivity: MainActivity) : Boolean {
            return true
        }

        override fun describeContents() : Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    class MaintenanceModeHeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
            return inflater.inflate(R.layout.fragment_maintenance_mode_head, container, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View {
        return inflater.inflate(
            R.layout.fragment_maintenance_mode,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbarBackButton = view.findViewById<View>(R.id.toolbar_back_button)

        if (toolbarBackButton != null) {
            // A missing activity counts as an empty back stack, so the button is hidden; with more
            // than one entry, it pops instead.
            when {
                (mainActivity?.backStackSize() ?: 0) <= 1 -> toolbarBackButton.visibility = View.GONE
                else -> toolbarBackButton.setOnClickListener {
                    mainActivity?.popBackStack()
                }
            }
        }

        // The back button is set up before super.onViewCreated runs.
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain R.id.button; otherwise findViewById returns null and this call
        // throws.
        view.findViewById<View>(R.id.button).setOnClickListener(DismissClickListener)
    }
}
