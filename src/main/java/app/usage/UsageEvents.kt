/*
 * Builds the share event without submitting it; section_id goes into the data map as given, null
 * included.
 */
package app.usage

import flipboard.toolbox.usage.UsageEvent

/**
 * Builds the usage events of the share flow.
 */
object UsageEvents {
    @JvmStatic
    fun createShareEvent(sectionId: String?, openedFrom: String): UsageEvent {
        return UsageEvent("share", UsageEvent.EventCategory.item.name).apply {
            data["section_id"] = sectionId
            set(UsageEvent.CommonEventData.nav_from, openedFrom)
        }
    }
}
