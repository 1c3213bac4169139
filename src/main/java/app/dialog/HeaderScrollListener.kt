/*
 * Keeps a floating header TextView above a RecyclerView matched to the section being scrolled
 * through. On each scroll it walks back from the top visible row to the nearest row of view type
 * 0, which counts as a header. It changes the text only when that position differs from the one in
 * the shared IntRef. It then shifts the floating header by the offset of the next header row that
 * overlaps it, or hides the floating header when the section's own header row is in place.
 */
package app.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

internal class HeaderScrollListener(
        private val header: TextView,
        private val adapter: RegionListDialogFragment.RegionAdapter,
        private val lastPosition: Ref.IntRef) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val topView = recyclerView.getChildAt(0)
        if (topView == null) {
            header.visibility = View.INVISIBLE
            return
        }

        var firstViewAdapterPosition = recyclerView.getChildAdapterPosition(topView)
        if (firstViewAdapterPosition == RecyclerView.NO_POSITION) {
            header.visibility = View.INVISIBLE
            return
        }
        var currentHeaderPosition = -1
        // Walks backward from the first visible adapter position. With the top row at 7 and
        // headers at 0 and 5, it stops at 5; with no header at or above the top row, the floating
        // header is hidden.
        do {
            if (adapter.getItemViewType(firstViewAdapterPosition) == 0) {
                currentHeaderPosition = firstViewAdapterPosition
                break
            }
        } while (--firstViewAdapterPosition >= 0)
        if (currentHeaderPosition < 0) {
            header.visibility = View.INVISIBLE
            return
        }

        if (currentHeaderPosition != lastPosition.element) {
            header.text = (adapter.getItem(currentHeaderPosition) as? RegionListDialogFragment.RegionListItem.RegionHeaderItem)?.title
            lastPosition.element = currentHeaderPosition
        }

        val headerHeight = header.height
        val headerBottom = header.bottom
        var translation = 0f
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val childAdapterPosition = recyclerView.getChildAdapterPosition(child)
            if (adapter.getItemViewType(childAdapterPosition) != 0)
                continue

            // a header row below the top is measured as if it had the sticky header's height
            var childBottom = child.bottom
            if (child.top > 0) childBottom -= (child.height - headerHeight)

            // A header row whose adjusted bottom is past the floating header's bottom, while its
            // top is at or above that bottom, overlaps the floating header's area.
            if (childBottom > headerBottom && child.top <= headerBottom) {
                // this header is currently on top or below the stationary header

                if (childAdapterPosition == currentHeaderPosition) {
                    header.visibility = View.INVISIBLE
                    return // its the same stationary header as before
                }

                // Example: header height 40 with its bottom at 40, and a row top at 25, give a
                // translation of -15, so the next header pushes the floating one partly off the
                // top.
                translation = (child.top - headerHeight).toFloat() // header will be on top or below the stationary header
                break
            }
        }

        header.visibility = View.VISIBLE
        header.translationY = translation
    }
}
