/*
 * Spreads the gaps of each row over its columns by the item's position.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even gaps of 8dp around the items of a grid with [spanCount] columns. */
class GridSpacingItemDecoration(context: Context, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    private val spacing = (8 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // With spacing 24px over 3 columns, column 0 gets 24 left and 8 right, column 1 gets 16
        // and 16, and column 2 gets 8 and 24. That is 32 in each case.
        val column = position % spanCount
        // Each column gives up the same share of the gaps, so all tiles stay the same width.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // Only the first row gets a top gap, while every row gets one below.
        outRect.top = if (position < spanCount) spacing else 0
        outRect.bottom = spacing
    }
}
