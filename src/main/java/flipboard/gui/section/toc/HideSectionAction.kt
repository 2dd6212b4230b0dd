/*
 * A function object: invoking it runs onSelect, flags the section's meta as hidden, logs a
 * tap_action usage event of type "hide_section" and shows a toast.
 */
package flipboard.gui.section.toc

import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Hides a section from the user's lists and recommendations. */
class HideSectionAction(
    private val onSelect: () -> Unit,
    private val section: Section,
    private val navFrom: String,
    private val activity: FlipboardActivity,
    private val navMethod: UsageEvent.MethodEventData
) : () -> Unit {
    override fun invoke() {
        onSelect()
        // Only this local flag is set here; this method makes no server call.
        section.meta.hidden = true
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, "hide_section")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        activity.toaster.show(activity.getString(StringRes.section_hidden))
    }
}
