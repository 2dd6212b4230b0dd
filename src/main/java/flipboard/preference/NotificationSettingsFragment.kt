/*
 * Builds the notification screen in code: a category for each group in the server config, and
 * inside it a switch for each type that group lists.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import flipboard.service.ConfigService
import flipboard.service.FlipboardManager

/**
 * One switch per notification type, grouped as the server config groups them; the user's settings
 * from the server give the starting state.
 */
class NotificationSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The switches persist under their keys in the same settings file AppPreferences opens.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val userSettings = FlipboardManager.instance.user.notificationSettings.orEmpty()
        ConfigService.getConfigSetting().pushNotificationSettingsGrouped.orEmpty().forEach { (group, types) ->
            val category = PreferenceCategory(context).apply {
                title = group
                isIconSpaceReserved = false
            }
            screen.addPreference(category)
            // A group's value may be a map whose keys are the types, a list of types, or one bare
            // value; so {"Social": ["likes", "comments"]} gives two switches.
            val names = when (types) {
                is Map<*, *> -> types.keys
                is Iterable<*> -> types
                else -> listOf(types)
            }
            names.forEach { type ->
                category.addPreference(SwitchPreferenceCompat(context).apply {
                    key = "pref_key_notification_$type"
                    title = type.toString()
                    // Used only while the key has no stored value: a type the user settings mark
                    // false starts off, and any other type, including one missing from them,
                    // starts on.
                    setDefaultValue(userSettings[type.toString()] != false)
                    isIconSpaceReserved = false
                })
            }
        }
        preferenceScreen = screen
    }
}
