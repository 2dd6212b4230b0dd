/*
 * Stacks an empty-state text over the page list in one frame. Callers switch the text on or off
 * while the list stays in place.
 */
package flipboard.gui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.res2.StringRes

/** A page list with an empty-state message shown over it when there is nothing to list. */
class ActivePageContainer(context: Context) : FrameLayout(context) {
    val activePageRecyclerViewWrapper = ActivePageRecyclerViewWrapper(context)
    private val emptyView = TextView(context).apply {
        setText(StringRes.empty_page_message)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    init {
        addView(activePageRecyclerViewWrapper, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added second, so the frame draws it above the list; it starts hidden.
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setEmptyStateVisible(visible: Boolean) {
        emptyView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
