/*
 * Wraps a PopupMenu whose items each map to a stored action; addItem calls must come before show.
 */
package flipboard.gui

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

/** A popup menu over an anchor view; each item runs its action. */
class OverflowMenu(context: Context, anchor: View) {
    private val popup = PopupMenu(context, anchor)
    private val actions = mutableListOf<() -> Unit>()

    fun addItem(titleRes: Int, action: () -> Unit) {
        // The item's id and order equal the index its action will have in actions, so the click
        // listener finds the action by item id.
        popup.menu.add(0, actions.size, actions.size, titleRes)
        actions += action
    }

    fun show() {
        popup.setOnMenuItemClickListener { item ->
            actions[item.itemId]()
            true
        }
        popup.show()
    }
}
