/*
 * On any change to its preference, removes the stored auto-show paywall hint key with apply, which
 * writes to disk in the background, and lets the change through.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.service.AppPreferences

object PaywallHintResetListener: Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        AppPreferences.getPreferences().edit()
            .remove("pref_key_auto_show_paywall_indicator_hint").apply()
        return true
    }
}
