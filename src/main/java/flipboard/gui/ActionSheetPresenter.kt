/*
 * Collects titled actions in order. show() then builds one row per action in a vertical list
 * inside a bottom sheet.
 */
package flipboard.gui

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.util.ActionListItemViewHolder

/** A sheet of actions sliding up from the bottom; picking one closes the sheet and runs it. */
class ActionSheetPresenter(private val activity: FlipboardActivity) {
    /**
     * The list is kept after show(), so a second show() lists the same actions again. Adding the
     * same title twice gives two rows.
     */
    private val actions = mutableListOf<Pair<String, () -> Unit>>()

    fun addAction(title: String, action: () -> Unit) {
        actions += title to action
    }

    fun addActionWithRes(title: Int, action: () -> Unit) = addAction(activity.getString(title), action)

    fun show() {
        // With no actions, nothing is shown.
        if (actions.isEmpty()) return
        val sheet = BottomSheetDialog(activity)
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        for ((title, action) in actions) {
            val row = ActionListItemViewHolder(list)
            row.titleView.text = title
            row.descriptionView.visibility = View.GONE
            row.iconView.visibility = View.GONE
            row.itemView.setOnClickListener {
                // The sheet closes before the action runs.
                sheet.dismiss()
                action()
            }
            list.addView(row.itemView)
        }
        sheet.setContentView(list)
        sheet.show()
    }
}
