/*
 * Both entry points share one recursive walk, so being on screen and being the current page reach
 * the views the same way.
 */
package flipboard.flip

import android.view.View
import android.view.ViewGroup
import app.view.visibility.VisibilityListener

/**
 * Tells the views of a page whether they are on screen. The first [VisibilityListener] on each branch of
 * the view tree is told, and it passes the news on to its own children.
 */
object FlipViewAnimator {
    /** An item of a page came into view or left it. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = dispatch(view, visible)

    /** A page became the current one, or stopped being it. */
    @JvmStatic
    fun setFlipped(view: View, flipped: Boolean) = dispatch(view, flipped)

    private fun dispatch(view: View, visible: Boolean) {
        // The walk stops at a listener and leaves its descendants for it to notify, so no view is
        // told twice.
        if (view is VisibilityListener) {
            view.onVisibilityChanged(visible)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                dispatch(view.getChildAt(i), visible)
            }
        }
    }
}
