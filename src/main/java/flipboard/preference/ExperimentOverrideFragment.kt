/*
 * Builds a screen of five list preferences, each storing an experiment treatment override in the
 * "flipboard_settings" file under its own key. onCreatePreferences names that file before creating
 * the screen, then configures and appends each list in turn, and finally installs the screen. The
 * lists therefore appear in the order written. Every list defaults to "0". Some lists attach
 * listeners that only log an event, while others reset stored hint or EDU state, or clear the
 * cache and reload sections, when the override changes.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import experiments.FtvHomeExperiment
import experiments.TopicListExperiment

class ExperimentOverrideFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This must be set before the screen and its lists are created, so that their keys persist
        // in this file.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())

        ListPreference(requireContext()).also {
            it.setKey("pref_key_first_launch_experiment_override")
            it.setTitle("Override First Launch Experiment Treatment (638)")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override First Launch Experiment Treatment (638)")
            // Labels and values come from the values and keys of the same map, which keeps each
            // label paired with its key; the "0" default shows a label only if the map has a "0"
            // key.
            it.setEntries(TopicListExperiment.topicListNames.values.toTypedArray())
            it.setEntryValues(TopicListExperiment.topicListNames.keys.toTypedArray())
            it.setDefaultValue("0")
            it.setOnPreferenceChangeListener(FirstLaunchOverrideListener(it))
            it.setIconSpaceReserved(false)
            preferenceScreen.addPreference(it)
        }

        ListPreference(requireContext()).also {
            it.setKey("pref_key_ftv_home_replace_experiment_override")
            it.setTitle("Override FTV Home Replace Experiment Treatment (689)")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override FTV Home Replace Experiment Treatment (689)")
            it.setEntries(FtvHomeExperiment.ftvHomeNames.values.toTypedArray())
            it.setEntryValues(FtvHomeExperiment.ftvHomeNames.keys.toTypedArray())
            it.setDefaultValue("0")
            it.setOnPreferenceChangeListener(FtvHomeReplaceOverrideListener(it))
            it.setIconSpaceReserved(false)
            preferenceScreen.addPreference(it)
        }

        ListPreference(requireContext()).also {
            it.setKey("pref_key_view_history_override")
            it.setTitle("Override View History Experiment (677)")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override View History Experiment (677)")
            it.setEntries(
                arrayOf(
                    "No Override",
                    "Not in experiment",
                    "Subtab On Profile - without EDU",
                    "clock icon on the profile - without EDU",
                    "Subtab On Profile - with EDU",
                    "clock icon on the profile - with EDU"
                )
            )
            // Values pair with the labels above by position, so "Subtab On Profile - without EDU"
            // stores "3"; no entry value is "2".
            it.setEntryValues(arrayOf("0", "1", "3", "4", "5", "6"))
            it.setDefaultValue("0")
            it.setIconSpaceReserved(false)
            // This shared listener object stores the EDU-seen flag as false on every change,
            // whatever value is chosen.
            it.setOnPreferenceChangeListener(ViewHistoryEduResetListener)
            preferenceScreen.addPreference(it)
        }

        ListPreference(requireContext()).also {

            it.setKey("pref_key_experiment_override_paywall_indicator")
            it.setTitle("Override Paywall Indicator Experiment Treatment (684)")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override Paywall Indicator Experiment Treatment (684)")
            it.setEntries(
                arrayOf(
                    "(No override)",
                    "Don't show paywall indicator",
                    "Show paywall indicator",
                    "Show paywall indicator (with automatic hint pop-up)"
                )
            )
            // Paired by position again: "Show paywall indicator" stores "3" and the hint pop-up
            // variant stores "4"; "0" means no override.
            it.setEntryValues(arrayOf("0", "1", "3", "4"))
            it.setDefaultValue("0")
            it.setIconSpaceReserved(false)
            // Any change clears the stored auto-show hint key through PaywallHintResetListener.
            it.setOnPreferenceChangeListener(PaywallHintResetListener)
            preferenceScreen.addPreference(it)
        }

        ListPreference(requireContext()).also {
            it.setKey("pref_key_magazine_carousel_override")
            it.setTitle("Override Magazine Carousel Experiment (682)")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override Magazine Carousel Experiment (682)")
            it.setEntries(
                arrayOf(
                    "No Override",
                    "Not in experiment",
                    "New Design"
                )
            )
            // Paired by position: "New Design" stores "3", and "0" (No Override) is the default.
            it.setEntryValues(
                arrayOf(
                    "0",
                    "1",
                    "3"
                )
            )
            it.setDefaultValue("0")
            it.setIconSpaceReserved(false)
            it.setOnPreferenceChangeListener(MagazineCarouselOverrideListener(it))
            preferenceScreen.addPreference(it)
        }

        setPreferenceScreen(preferenceScreen)
    }
}
