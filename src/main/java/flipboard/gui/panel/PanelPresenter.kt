/*
 * Stacks an optional view-history entry above a BoardPanelView. Both views are built once, in the
 * constructor, and reused, while attach and detach pass the panel's lifecycle through. The history
 * entry exists only when one of two experiment flags is on, and every later use of it is guarded
 * by a null check.
 */
package flipboard.gui.panel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.experiment.ExperimentOverrides
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardPanelView
import flipboard.history.ViewHistoryActivity
import flipboard.history.ViewHistoryHelper

/**
 * The user's profile panel: the user's magazines and, where the view-history experiment turns it on,
 * an entry that opens the history of viewed items.
 */
class PanelPresenter(private val activity: FlipboardActivity) {
    private val panel = BoardPanelView(activity) {}
    /**
     * The flags are read once, at construction, so a flag change only affects a presenter created
     * after it.
     */
    private val historyEntry: TextView? = if (ExperimentOverrides.isViewHistoryEnabled || ExperimentOverrides.isViewHistoryCompact) {
        TextView(activity).apply {
            setText(StringRes.view_history)
            textSize = 18f
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setOnClickListener { ViewHistoryActivity.launch(activity, "profile") }
        }
    } else null
    private val view = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        historyEntry?.let { addView(it) }
        // Height 0 with weight 1 lets the panel take all the height left below the history entry.
        addView(panel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun attach(target: Any?, navFrom: String?) {
        // A null navFrom is reported to the panel as "profile".
        panel.attach(target, navFrom ?: "profile")
        // The tooltip is requested on every attach, not only on the first.
        historyEntry?.let { ViewHistoryHelper.showTooltip(it) }
    }

    fun detach() = panel.detach()

    fun getView(): View = view
}
