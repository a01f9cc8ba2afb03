/*
 * Gives each list item a gap of spaceHeight pixels on its right and bottom and on the cross-axis
 * leading side. Only the first item gets a leading gap, so gaps between items are not doubled.
 */
package com.quametia.store

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CellMarginDecoration(private val spaceHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        // Any layout manager that is not a LinearLayoutManager gives null here. Neither branch
        // then matches, and only the right and bottom offsets are set.
        val orientation = (parent.layoutManager as? LinearLayoutManager)?.orientation
        when (orientation) {
            RecyclerView.VERTICAL -> {
                // Example, vertical list with spaceHeight 8: item 0 gets top 8 and bottom 8, item
                // 1 only bottom 8, so every gap is 8.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = spaceHeight
                }
                outRect.left = spaceHeight
            }
            RecyclerView.HORIZONTAL -> {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = spaceHeight
                }
                outRect.top = spaceHeight
            }
        }
        outRect.right = spaceHeight
        outRect.bottom = spaceHeight
    }
}
