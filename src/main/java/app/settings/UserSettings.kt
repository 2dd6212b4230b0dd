/*
 * Wraps AppPreferences keys as setting objects and logs screen views as usage events.
 * BooleanSetting reads and writes its key on every call and caches nothing.
 */
package app.settings

import android.app.Activity
import flipboard.service.AppPreferences
import flipboard.toolbox.usage.UsageEvent

/**
 * Per-user settings kept in the app preferences.
 */
object UserSettings {
    /** Whether the first-launch experiment override is in effect; reset when the override changes. */
    @JvmField
    val firstLaunchOverride = BooleanSetting("user_settings_first_launch_override")

    /** Logs that a screen was shown, with its name. */
    @JvmStatic
    fun onScreenShown(activity: Activity, screenName: String) {
        // nav_from records the showing activity's simple class name, while type carries the screen
        // name.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, screenName)
                .set(UsageEvent.CommonEventData.nav_from, activity.javaClass.simpleName)
                .submit()
    }

    class BooleanSetting(private val key: String) {
        fun get(): Boolean = AppPreferences.preferences().getBoolean(key, false)

        fun set(value: Boolean) {
            // apply() writes to disk in the background, but later reads in this process see the
            // value at once.
            AppPreferences.preferences().edit().putBoolean(key, value).apply()
        }
    }
}
