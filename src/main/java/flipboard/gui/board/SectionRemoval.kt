/*
 * Subscribes to the observable of a section removal and reports the outcome on the main thread. On
 * success it logs a tap_action usage event and toasts the section's title. On failure it only
 * toasts an error.
 */
package flipboard.gui.board

import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

/**
 * Reports the outcome of taking a section off home: the change is logged and the user told of it, or
 * of its failure.
 */
fun Observable<User>.handleSectionRemoval(
    activity: FlipboardActivity,
    section: Section,
    type: UsageEvent.EventDataType,
    navMethod: UsageEvent.MethodEventData,
    navFrom: String
) {
    // Results arrive on the main thread, so both callbacks can show toasts.
    observeOn(AndroidSchedulers.mainThread()).subscribe({
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        // The section's title fills the placeholder of the success message.
        activity.toaster.show(activity.getString(StringRes.section_removed, section.title))
    }, {
        // A failure logs no usage event.
        activity.toaster.show(activity.getString(StringRes.section_remove_failed))
    })
}
