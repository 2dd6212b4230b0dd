/*
 * Builds its preference screen in code with one read-only entry. The entry's summary reports
 * whether OmidSessions says measurement is active, read once when the screen is created.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ads.OmidSessions

/**
 * Developer screen showing the state of ad measurement.
 */
class AdsSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        screen.addPreference(Preference(requireContext()).apply {
            title = "Open Measurement"
            summary = if (OmidSessions.isActive()) "Active" else "Not active"
            // Without this, the title would be indented to leave room for an icon.
            isIconSpaceReserved = false
        })
        preferenceScreen = screen
    }
}
