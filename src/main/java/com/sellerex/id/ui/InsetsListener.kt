package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout

/**
 * Listener used by the [RootFrameLayout] to monitor changes in the system window insets
 * of the [MainActivity].
 */
internal class InsetsListener(
    /**
     * The holder containing the [MainActivity] which should be notified in case of any changes
     * of the system window insets.
     */
    private val holder: OuterActivityHolder
) : RootFrameLayout.OnInsetsChangedListener {

    override fun onInsetsChanged(systemWindowInsets: Rect) {
        val activity = holder.activity
        // On the first call there are no stored insets, so the new ones are only recorded.
        activity.windowInsets?.let { old ->
            if (systemWindowInsets.left != old.left || systemWindowInsets.right != old.right) {
                MainActivity.resetLayout(activity)
                MainActivity.updateInsets(holder.activity)
            }
        }
        // Stored after the comparison, so the next call compares against these insets.
        holder.activity.windowInsets = systemWindowInsets
    }
}
