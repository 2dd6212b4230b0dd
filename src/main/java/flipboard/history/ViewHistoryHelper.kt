/*
 * Creates the synthetic view-history section and shows a one-time tooltip that teaches about it.
 * The tooltip depends on a stored preference flag and an experiment override. showTooltip posts a
 * runnable to the anchor view, so the popup is built later on the view's message queue rather than
 * inside the caller. The runnable logs an enter usage event and sets the flag, so later calls skip
 * the tooltip. The listener handed to the popup logs an exit event that includes time spent.
 */
package flipboard.history

import android.content.Context
import android.view.View
import android.widget.TextView
import app.experiment.ExperimentOverrides
import core.res.R
import app.util.ResourceUtils
import flipboard.gui.TooltipPopup
import flipboard.gui.section.SyntheticSectionHelper
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object ViewHistoryHelper {
    private const val VIEW_HISTORY_EDU_SEEN = "view_history_edu_seen"

    /**
     * Both conditions must hold: the flag is absent or false, and the experiment override is on.
     */
    private fun shouldShowEducation(): Boolean {
        return !AppPreferences.getSharedPreferences().getBoolean(VIEW_HISTORY_EDU_SEEN, false)
            && ExperimentOverrides.isViewHistoryPrompt
    }

    private fun markEducationSeen() {
        AppPreferences.getSharedPreferences().edit().putBoolean(VIEW_HISTORY_EDU_SEEN, true).apply()
    }

    /**
     * The section is created with this id and then fetched from the current user by the same
     * string, so the two literals must stay identical.
     */
    fun getViewHistorySection(context: Context): Section {
        SyntheticSectionHelper.createSyntheticSection("flipboard/synthetic/view_history",
            title = context.getString(R.string.view_history))
        val manager = FlipboardManager.instance
        return manager.user.getSection("flipboard/synthetic/view_history")
    }

    fun showTooltip(anchorView: View) {
        val context = anchorView.context
        if (shouldShowEducation()) {
            anchorView.post(ViewHistoryTooltipRunnable(context, anchorView))
        }
    }

    private class ViewHistoryTooltipRunnable(
            private val context: Context,
            private val anchorView: View
            ) : Runnable {
        /**
         * This stays null until run() shows the popup. The exit listener adds time_spent only once
         * it has been set.
         */
        private var shownAt: Long? = null

        override fun run() {
            val tooltipView = View.inflate(context, R.layout.view_history_tooltip_textview, null) as TextView
            tooltipView.setBackgroundColor(ResourceUtils.getColor(context, R.color.black))
            tooltipView.setText(R.string.view_history_tooltip_text)
            tooltipView.setTextColor(ResourceUtils.getColor(context, R.color.white))

            val listener: () -> Unit = {
                val exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
                exitEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.tooltip)
                exitEvent.set(UsageEvent.CommonEventData.item_type, "history_tooltip")
                if (shownAt != null) {
                    // This is the elapsed milliseconds between showing the popup and the listener
                    // running. For example, shown at 1000 and exited at 4500 gives 3500.
                    exitEvent.set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - (shownAt as Long))
                }
                exitEvent.submit(false)
            }

            val popup = TooltipPopup(context, anchorView, tooltipView, TooltipPopup.Orientation.VERTICAL,
                    ResourceUtils.getColor(context, R.color.black), true,
                    ResourceUtils.getColorOrNull(context, android.R.color.transparent), listener)
            popup.setOutsideTouchable(true)
            popup.setDismissOnTap(true)
            popup.show()
            // This is recorded right after show(), so a listener call made before this line
            // submits its event without time_spent.
            shownAt = System.currentTimeMillis()

            val enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm)
            enterEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.tooltip)
            enterEvent.set(UsageEvent.CommonEventData.item_type, "history_tooltip")
            enterEvent.submit(false)

            // The flag is written last, so an exception while inflating or showing leaves the
            // tooltip eligible the next time.
            markEducationSeen()
        }
    }
}
