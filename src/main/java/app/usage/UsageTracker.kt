/*
 * Logs a prompt as an enter event when it is shown and an exit event with its outcome, both keyed
 * by the item type's enum name.
 */
package app.usage

import flipboard.toolbox.usage.UsageEvent

/**
 * Records that a prompt was shown and how the user answered it.
 */
object UsageTracker {
    @JvmStatic
    fun recordEvent(itemType: UsageEvent.ItemType) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert)
                .set(UsageEvent.CommonEventData.item_type, itemType.name)
                .submit()
    }

    @JvmStatic
    fun recordEventResult(itemType: UsageEvent.ItemType, success: Boolean) {
        // success is sent as 1 or 0, not as a boolean.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                .set(UsageEvent.CommonEventData.item_type, itemType.name)
                .set(UsageEvent.CommonEventData.success, if (success) 1 else 0)
                .submit()
    }
}
