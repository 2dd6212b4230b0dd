/*
 * Handles a change to the first launch experiment override. It logs the current state through
 * LogUtils, sets UserSettings.firstLaunchOverride to false, clears FlipboardManager's cache,
 * reloads sections and then logs an event. It returns true, so androidx stores the new value.
 */
package flipboard.preference

import androidx.preference.ListPreference
import androidx.preference.Preference
import app.settings.UserSettings
import flipboard.service.FlipboardManager
import flipboard.util.LogUtils

class FirstLaunchOverrideListener(
    private val target: ListPreference
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        LogUtils.logCurrentState()
        UserSettings.firstLaunchOverride.set(false)
        FlipboardManager.instance.clearCache()
        FlipboardManager.instance.reloadSections()
        EventTracker.logEvent(target.context, "Experiment treatment override changed")
        return true
    }
}
