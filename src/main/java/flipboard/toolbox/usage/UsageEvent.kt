/*
 * Builds a usage event from an action and a category, usually through create from the enums.
 * Chained set calls collect data under the enum constant names, and submit writes one info line to
 * the Android log.
 */
package flipboard.toolbox.usage

import android.util.Log

/**
 * One usage event: an action in a category with its data. There is no analytics server:
 * submitted events are written to the log.
 */
class UsageEvent(val action: String, val category: String) {
    enum class EventAction { enter, exit, tap_action, flip, toggle_on, toggle_off }
    enum class EventCategory { general, user_comm, alert, item }
    enum class CommonEventData { type, item_type, nav_from, time_spent, number_items, success }
    enum class EventDataType {
        tooltip, clear_view_history, clear_view_history_confirmed, ngl_opt_in_settings, public_mag, private_mag,
        remove_from_home, reset_data_and_settings
    }
    enum class MethodEventData { overflow_menu, cover }
    enum class ItemType { ngl_opt_in_prompt, ngl_opt_in_welcome_prompt }
    enum class PlaybackStartMethodData { item }

    /**
     * Insertion-ordered, so the logged data keeps the order of the set calls; a repeated key
     * overwrites its earlier value.
     */
    val data = LinkedHashMap<String, Any?>()

    fun set(key: CommonEventData, value: Any?): UsageEvent {
        data[key.name] = value
        return this
    }

    /** [immediately] marks events that would be sent at once rather than batched. */
    @JvmOverloads
    fun submit(immediately: Boolean = false) {
        // Example line: "item/toggle_on {type=like, nav_from=feed}". The immediate flag only adds
        // a suffix.
        Log.i("UsageEvent", "$category/$action $data" + if (immediately) " (immediate)" else "")
    }

    companion object {
        @JvmStatic
        fun create(action: EventAction, category: EventCategory) = UsageEvent(action.name, category.name)
    }
}
