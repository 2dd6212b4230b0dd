/*
 * Builds one switch in code bound to the key Prefs.stickyHeaders reads.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

/**
 * Developer screen for features still being tried out, stored in the settings file [Prefs] reads.
 */
class LabsSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before the screen is created so the switch reads and writes the same file
        // AppPreferences opens, where Prefs.stickyHeaders looks up that key.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        screen.addPreference(SwitchPreferenceCompat(requireContext()).apply {
            key = Prefs.stickyHeaders.key
            title = "Sticky headers"
            summary = "Card headers stay on top while a feed scrolls"
            // Matches the Toggle's default, so an unset key reads false on both sides.
            setDefaultValue(false)
            isIconSpaceReserved = false
        })
        preferenceScreen = screen
    }
}
