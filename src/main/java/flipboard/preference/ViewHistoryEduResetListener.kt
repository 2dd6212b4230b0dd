/*
 * On any change, stores false under view_history_edu_seen with apply, then accepts the new value.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.service.AppPreferences

object ViewHistoryEduResetListener: Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        AppPreferences.getPreferences().edit()
            .putBoolean("view_history_edu_seen", false).apply()
        return true
    }
}
