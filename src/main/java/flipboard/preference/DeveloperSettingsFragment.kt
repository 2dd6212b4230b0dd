/*
 * Builds a developer settings screen in code, grouping preferences into Server, Localization,
 * General, Feeds and two consent categories. onCreatePreferences first points the preference
 * manager at the "flipboard_settings" file and creates an empty screen. Each add*Section helper
 * then appends one category with its items, and only after that is the screen installed. Keyed
 * items persist their values in that file on their own. Most unkeyed items act as buttons whose
 * click listeners, defined in this package, open pickers, clear data or launch screens, and then
 * refresh their own summary. The companion gives a static read of the server tracing switch.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import flipboard.app.CcpaConsentManager
import flipboard.app.GdprConsentManager
import flipboard.gui.section.SectionManager
import flipboard.service.AppPreferences
import flipboard.service.ServerConfig

class DeveloperSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Server category: the Flap base URL item shows the current URL and edits it on click, the
     * tracing switch persists a boolean, and Request Logs opens a separate screen.
     */
    private fun addServerSection(preferenceScreen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(requireContext()).also {
            it.setTitle("Server")
            it.setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(preferenceCategory)

        val editFlapBaseUrlPreference = Preference(requireContext()).also {
            it.setTitle("Flap base URL")
            // The summary is read once, when the screen is built; FlapBaseUrlListener rewrites it
            // after an edit, so it stays current without rebuilding the screen.
            it.setSummary(ServerConfig.getFlapBaseUrl())
            it.setOnPreferenceClickListener(FlapBaseUrlListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(editFlapBaseUrlPreference)

        val forceEnableServerTracingPreference = SwitchPreferenceCompat(requireContext()).also {
            // This key string must match the one read in isServerTracingEnabled below, and the
            // false default here matches that method's fallback.
            it.setKey("force_enable_server_tracing")
            it.setTitle("Force enable server tracing")
            it.setDefaultValue(false)
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(forceEnableServerTracingPreference)

        val requestLogs = Preference(requireContext()).also {
            it.setTitle("Request Logs")
            // The fragment itself is passed so the listener can start the Request Logs activity
            // from it.
            it.setOnPreferenceClickListener(RequestLogsListener(it, this))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(requestLogs)


    }

    private fun addLocalizationSection(preferenceScreen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(requireContext()).also {
            it.setTitle("Localization")
            it.setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(preferenceCategory)

        val pref = Preference(requireContext()).also {
            it.setTitle("Locale Override")
            // LocaleNameProvider falls back to the system locale name when there is no override;
            // LocaleOverrideListener calls the same provider after a change, so both summaries use
            // one format.
            it.setSummary(LocaleNameProvider.invoke())
            it.setOnPreferenceClickListener(LocaleOverrideListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(pref)
    }

    private fun addGeneralSection(preferenceScreen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(requireContext()).also {
            it.setTitle("General")
            it.setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(preferenceCategory)

        // Entries and entry values are the same array, so the stored string is the visible label
        // itself; for example, picking Phone stores "Phone".
        val appModeOverridePreference = ListPreference(requireContext()).also {
            it.setKey("pref_app_mode_override")
            it.setTitle("Application Mode Override")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Application Mode Override")
            arrayOf("(Auto-detect)", "Phone", "Tablet").also { k ->
                it.setEntries(k)
                it.setEntryValues(k)
            }
            // The default has to equal one of the entry values, or SimpleSummaryProvider finds no
            // matching entry and shows no label; "(Auto-detect)" is the first entry.
            it.setDefaultValue("(Auto-detect)")
            it.setOnPreferenceChangeListener(AppModeOverrideListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(appModeOverridePreference)

        val testCrash = Preference(requireContext()).also {
            it.setTitle("Test crash")
            it.setSummary("Throws an exception, crashing the app")
            it.setOnPreferenceClickListener(TestCrashListener)
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(testCrash)

        val shouldShowLocationDialog = SwitchPreferenceCompat(requireContext()).also {
            it.setKey("pref_key_should_show_location_dialog")
            it.setTitle("Show local topics dialog")
            it.setSummary("on cold app launch")
            it.setOnPreferenceChangeListener(LocalTopicsDialogListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(shouldShowLocationDialog)

        val dialogViewer = Preference(requireContext()).also {
            it.setTitle("Dialog Viewer")
            // Uses setFragment instead of a click listener, so opening DialogViewerFragment is
            // left to androidx's preference fragment navigation.
            it.setFragment(DialogViewerFragment::class.java.name)
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(dialogViewer)
    }

    private fun addFeedsSection(preferenceScreen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(requireContext()).also {
            it.setTitle("Feeds")
            it.setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(preferenceCategory)

        val forceSectionTemplate = Preference(requireContext()).also {
            it.setTitle("Force section template (temporarily)")
            // Shows the forced template's name, or "(Not forced)" when none is forced;
            // ForceSectionTemplateListener uses the same fallback text after a pick.
            it.setSummary(SectionManager.getForcedTemplate()?.name ?: "(Not forced)")
            it.setOnPreferenceClickListener(ForceSectionTemplateListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(forceSectionTemplate)
    }

    private fun addCcpaConsentSection(preferenceScreen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(requireContext()).also {
            it.setTitle("Consent")
            it.setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(preferenceCategory)

        // Values are stored as enum ordinal strings, so the first CcpaConsentOption stores "0";
        // reordering or inserting enum constants changes which option an already stored value
        // means.
        val forceEnableCcpaConsent = ListPreference(requireContext()).also {
            it.setKey("pref_key_override_enable_ccpa_consent")
            it.setTitle("Override enable CCPA consent")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override enable CCPA consent")
            // Labels and values are mapped from the same ordered list, which keeps each
            // displayName at the same index as its ordinal string.
            CcpaConsentManager.CcpaConsentOption.values()
                .toList()
                .also { options ->
                    it.setEntries(
                        options.map { option ->
                            option.displayName
                        }.toTypedArray()
                    )
                    it.setEntryValues(
                        options.map { option ->
                            "${option.ordinal}"
                        }.toTypedArray()
                    )
                }
            // The default is NO_OVERRIDE's ordinal as text, the same format as the entry values
            // above.
            it.setDefaultValue("${CcpaConsentManager.CcpaConsentOption.NO_OVERRIDE.ordinal}")
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(forceEnableCcpaConsent)

        // Persists under its key in flipboard_settings; no listener is attached, so this screen
        // only stores the value.
        val useStagingEnvironmentPreference = CheckBoxPreference(requireContext()).also {
            it.setKey("pref_key_use_consent_staging_environment")
            it.setTitle("Use Staging Environment")
            it.setDefaultValue(false)
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(useStagingEnvironmentPreference)

        // Unkeyed action item: a click clears consent data through CcpaConsentClearListener, and
        // the item stores no value.
        val clearConsentPreferenceData = Preference(requireContext()).also {
            it.setTitle("Clear all consent data")
            it.setOnPreferenceClickListener(CcpaConsentClearListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(clearConsentPreferenceData)
    }

    private fun addGdprConsentSection(preferenceScreen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(requireContext()).also {
            it.setTitle("GDPR Consent")
            it.setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(preferenceCategory)

        // Same structure as the CCPA list, with GDPR keys and GdprConsentManager's option enum;
        // stored values are ordinal strings here too.
        val forceEnableGdprConsent = ListPreference(requireContext()).also {
            it.setKey("pref_key_override_enable_gdpr_consent")
            it.setTitle("Override enable GDPR consent")
            it.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            it.setDialogTitle("Override enable GDPR consent")
            GdprConsentManager.GdprConsentOption.values()
                .toList()
                .also { options ->
                    it.setEntries(
                        options.map { option ->
                            option.displayName
                        }.toTypedArray()
                    )
                    it.setEntryValues(
                        options.map { option ->
                            "${option.ordinal}"
                        }.toTypedArray()
                    )
                }
            it.setDefaultValue("${GdprConsentManager.GdprConsentOption.NO_OVERRIDE.ordinal}")
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(forceEnableGdprConsent)

        val useStagingEnvironmentPreference = CheckBoxPreference(requireContext()).also {
            it.setKey("pref_key_use_gdpr_staging_environment")
            it.setTitle("Use Staging Environment")
            it.setDefaultValue(false)
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(useStagingEnvironmentPreference)

        val clearConsentPreferenceData = Preference(requireContext()).also {
            it.setTitle("Clear all GDPR consent data")
            it.setOnPreferenceClickListener(GdprConsentClearListener(it))
            it.setIconSpaceReserved(false)
        }
        preferenceCategory.addPreference(clearConsentPreferenceData)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before any preference is created, so every keyed item below reads and writes the
        // "flipboard_settings" file rather than the default shared preferences.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())

        // The order of these calls is the order in which the categories appear on screen.
        addServerSection(preferenceScreen)
        addLocalizationSection(preferenceScreen)
        addGeneralSection(preferenceScreen)
        addFeedsSection(preferenceScreen)
        addCcpaConsentSection(preferenceScreen)
        addGdprConsentSection(preferenceScreen)

        // The screen is installed only after every section has been added to it.
        setPreferenceScreen(preferenceScreen)
    }

    companion object {
        /**
         * Returns true if server tracing is forcibly enabled.
         */
        fun isServerTracingEnabled(): Boolean {
            // Reads through AppPreferences, not the fragment's preference manager, so callers do
            // not need this screen to be open; the key and false fallback match the switch defined
            // above.
            return AppPreferences.getPreferences().getBoolean("force_enable_server_tracing", false)
        }
    }
}
