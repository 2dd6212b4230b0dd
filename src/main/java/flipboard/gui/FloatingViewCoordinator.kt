/*
 * Replaces the wrapper's own touch dispatch with a loop over its children, from the last added
 * down. Each visible child is offered a copy of the event until one handles it. clear() keeps only
 * the list's container.
 */
package flipboard.gui

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Routes the touches of a page wrapper to its children, topmost first. Views floated over the list are
 * the wrapper's children after the first.
 */
class FloatingViewCoordinator(private val wrapper: FrameLayout, private val recyclerView: RecyclerView) {
    var headerOffset = 0f
    var visible = false

    /** Dispatches to the children itself: the wrapper hands every touch here instead of to its super. */
    fun handleTouchEvent(ev: MotionEvent): Boolean {
        for (i in wrapper.childCount - 1 downTo 0) {
            val child = wrapper.getChildAt(i)
            if (child.visibility != View.VISIBLE) continue
            // The copy is shifted into the child's coordinates: with no scroll and a child top of
            // 100, a touch at y 150 reaches the child at y 50. The caller's event stays unchanged.
            val event = MotionEvent.obtain(ev)
            event.offsetLocation(wrapper.scrollX - child.left.toFloat(), wrapper.scrollY - child.top.toFloat())
            val handled = child.dispatchTouchEvent(event)
            event.recycle()
            if (handled) return true
        }
        return false
    }

    /** Removes the views floated over the list. */
    fun clear() {
        val listContainer = recyclerView.parent as? View
        for (i in wrapper.childCount - 1 downTo 0) {
            if (wrapper.getChildAt(i) !== listContainer) wrapper.removeViewAt(i)
        }
    }
}
