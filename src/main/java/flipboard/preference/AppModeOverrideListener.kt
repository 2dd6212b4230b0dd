/*
 * Logs an event when the new application mode value differs from the string stored under the same
 * key in AppPreferences. When nothing is stored yet, the stored value is null, so any choice
 * counts as different. The change is always accepted.
 */
package flipboard.preference

import androidx.preference.ListPreference
import androidx.preference.Preference
import flipboard.service.AppPreferences

class AppModeOverrideListener(private val target: ListPreference) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (newValue != AppPreferences.getPreferences().getString("pref_app_mode_override", null)) {
            EventTracker.logEvent(target.context, "Application Mode Changed")
        }
        return true
    }
}
