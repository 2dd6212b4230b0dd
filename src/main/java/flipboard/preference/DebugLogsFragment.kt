/*
 * Builds one switch in code that mirrors and sets DebugLog.MAIN's enabled flag.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import flipboard.util.DebugLog

/**
 * Developer screen that turns the app's debug log on and off while the app runs.
 */
class DebugLogsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        screen.addPreference(SwitchPreferenceCompat(requireContext()).apply {
            title = "Debug log (${DebugLog.MAIN.name})"
            // Not persisted: the switch state comes from DebugLog.MAIN each time the screen is
            // built, and a change only sets that flag, so nothing is written to the preference
            // store.
            isPersistent = false
            isChecked = DebugLog.MAIN.isEnabled
            isIconSpaceReserved = false
            setOnPreferenceChangeListener { _, newValue ->
                DebugLog.MAIN.isEnabled = newValue as Boolean
                true
            }
        })
        preferenceScreen = screen
    }
}
