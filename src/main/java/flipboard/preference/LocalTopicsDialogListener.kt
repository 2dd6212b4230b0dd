/*
 * Logs an event whenever the local topics dialog switch changes, and returns true so the new
 * checked state is saved.
 */
package flipboard.preference

import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

class LocalTopicsDialogListener(
    private val target: SwitchPreferenceCompat
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        EventTracker.logEvent(target.context, "Should show local topics dialog changed")
        return true
    }
}
