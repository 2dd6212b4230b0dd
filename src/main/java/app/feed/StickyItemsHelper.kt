/*
 * Pins a snapshot of a sticky row over a RecyclerView's top edge. Each draw pass rescans the
 * children and updates one shared bitmap and the adapter position it came from. Nothing runs until
 * attachTo registers the decoration.
 */
package app.feed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the last sticky row that scrolled past the top drawn at the top of the list, until the
 * next sticky row pushes it away.
 */
class StickyItemsHelper(private val isSticky: (View) -> Boolean) : RecyclerView.ItemDecoration() {
    private var pinned: Bitmap? = null
    /**
     * NO_POSITION is -1, so any real adapter position beats it; after that, only a row further
     * down the adapter replaces the snapshot.
     */
    private var pinnedPosition = RecyclerView.NO_POSITION

    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(this)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var next: View? = null
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Making a bitmap of zero width or height throws, so rows not yet measured are
            // skipped.
            if (!isSticky(child) || child.width == 0 || child.height == 0) continue
            val position = parent.getChildAdapterPosition(child)
            if (child.top <= 0 && position > pinnedPosition) {
                // Past the top: this row becomes the pinned one.
                pinned = child.drawToBitmap()
                pinnedPosition = position
            } else if (child.top > 0 && next == null) {
                next = child
                if (position <= pinnedPosition) {
                    // Scrolled back above the pinned row: nothing is pinned any more.
                    pinned = null
                    pinnedPosition = RecyclerView.NO_POSITION
                }
            }
        }
        val bitmap = pinned ?: return
        // The next sticky row pushes the pinned one up as it reaches it.
        val top = next?.let { minOf(0, it.top - bitmap.height) } ?: 0
        // Example: a 48 px snapshot with the next sticky row at top 30 is drawn at min(0, -18) =
        // -18; with that row at top 100 it stays at 0.
        canvas.drawBitmap(bitmap, 0f, top.toFloat(), null)
    }
}
