/*
 * Accepts every change to the magazine carousel override and logs an experiment override event
 * without inspecting the new value.
 */
package flipboard.preference

import androidx.preference.ListPreference
import androidx.preference.Preference

class MagazineCarouselOverrideListener(
    private val target: ListPreference
): Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        EventTracker.logEvent(target.context, "Experiment treatment override changed")
        return true
    }
}
