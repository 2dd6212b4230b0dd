/*
 * Builds one entry in code that, when clicked, resets three stored flags in the app's settings
 * store and reports the reset through EventTracker.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.service.AppPreferences

/**
 * Developer screen that makes the one-time hints and prompts show again.
 */
class EduHintsSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        screen.addPreference(Preference(requireContext()).apply {
            title = "Reset all hints"
            summary = "View history tooltip, paywall hint and NGL prompt show again"
            isIconSpaceReserved = false
            setOnPreferenceClickListener {
                // The view-history flag is written as false, while the other two keys are removed
                // so their readers fall back to their own defaults; apply writes the edits in the
                // background.
                AppPreferences.getPreferences().edit()
                    .putBoolean("view_history_edu_seen", false)
                    .remove("pref_key_auto_show_paywall_indicator_hint")
                    .remove("pref_key_ngl_edu_prompt_displayed")
                    .apply()
                EventTracker.logEvent(context, "Hints reset")
                true
            }
        })
        preferenceScreen = screen
    }
}
