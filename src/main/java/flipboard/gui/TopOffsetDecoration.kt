/*
 * Pushes the first itemCount adapter positions down by a fixed top offset.
 */
package flipboard.gui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Moves the first [itemCount] items down by [offset] pixels. */
class TopOffsetDecoration(private val itemCount: Int, private val offset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The range leaves out -1, which an unbound view returns. With itemCount 2, positions 0
        // and 1 get the offset and position 2 does not.
        if (position in 0 until itemCount) {
            outRect.top = offset
        }
    }
}
