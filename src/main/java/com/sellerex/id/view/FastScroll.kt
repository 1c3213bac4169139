/*
 * Maps a touch's height on the strip to a list position and jumps there without smooth scrolling.
 * It shows that row's section title as the strip's own text, which is cleared when the finger
 * lifts. Touches are ignored until setRecyclerView is called.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A strip beside a list: touching or dragging along it scrolls the list to the same share of its
 * rows, and shows the section title there when the list's adapter is a SectionProvider.
 */
class FastScroll @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {
    private var recyclerView: RecyclerView? = null

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val list = recyclerView ?: return false
        val count = list.adapter?.itemCount ?: 0
        // With no rows or no height there is nothing to map, so the touch is left to other views.
        if (count == 0 || height == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // The share of the height is multiplied by the row count. For example, y 150 on a
                // 300 px strip over 40 rows gives row 20; y at or past the bottom would give 40
                // and is held to 39.
                val position = ((event.y / height) * count).toInt().coerceIn(0, count - 1)
                (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                text = (list.adapter as? SectionProvider)?.getSectionTitle(position) ?: ""
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> text = ""
        }
        // Claiming the event keeps the rest of the gesture, moves and up, coming to this view.
        return true
    }
}
