package flipboard.gui

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity

/** A sheet of actions sliding up from the bottom; picking one closes the sheet and runs it. */
class ActionSheetPresenter(private val activity: FlipboardActivity) {
    private val actions = mutableListOf<Pair<String, () -> Unit>>()

    fun addAction(title: String, action: () -> Unit) {
        actions += title to action
    }

    fun addActionWithRes(title: Int, action: () -> Unit) = addAction(activity.getString(title), action)

    fun show() {
        if (actions.isEmpty()) return
        val sheet = BottomSheetDialog(activity)
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        for ((title, action) in actions) {
            list.addView(TextView(activity).apply {
                text = title
                textSize = 16f
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    sheet.dismiss()
                    action()
                }
            }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        sheet.setContentView(list)
        sheet.show()
    }
}
