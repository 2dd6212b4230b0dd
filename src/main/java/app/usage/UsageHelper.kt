/*
 * Creates usage events for section feeds. createEvent only builds the event and falls back to the
 * general category name for a null usage type; submitAdPlacement builds and submits in one step.
 */
package app.usage

import flipboard.model.Ad
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Builds and submits usage events for a section's feed.
 */
object UsageHelper {
    /** An event for [action] in the section's usage category. */
    @JvmStatic
    fun createEvent(usageType: String?, action: String) = UsageEvent(action, usageType ?: UsageEvent.EventCategory.general.name)

    /** Logs where an ad was placed: the feed position, the ad's own index and how far it drifted. */
    @JvmStatic
    fun submitAdPlacement(section: Section, itemPosition: Int, adIndex: Int, drift: Int, ad: Ad) {
        // The category is the fixed string "ad", and the section is identified by its remoteId.
        UsageEvent("ad_placement", "ad").apply {
            data["section_id"] = section.remoteId
            data["item_position"] = itemPosition
            data["ad_index"] = adIndex
            data["drift"] = drift
            data["ad_type"] = ad.ad_type
        }.submit()
    }
}
