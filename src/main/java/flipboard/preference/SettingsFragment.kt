/*
 * Builds the whole settings screen in code: onCreatePreferences creates an empty screen and the
 * add*Category helpers append categories in a fixed order (account, privacy, advanced, content,
 * display, developer). Each helper adds preferences whose click listeners open dialogs, activities
 * or sub-fragments, or update their own summary once the user picks a value. A shared-preferences
 * listener is registered in onCreate and removed in onDestroy, and it refreshes the cache usage
 * summary when cache keys change. newInstance can store a dialog code that onResume reads to open
 * the widget or cache picker at once, closing the host activity after a choice.
 */
package flipboard.preference

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import experiments.NglExperiment
import app.res2.StringRes
import app.util.ResourceUtils
import app.toolbox.rx.SimpleObserver

import flipboard.activities.AboutActivity
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.LoginResult
import flipboard.activities.ManageBlockedUsersActivity
import flipboard.activities.MuteActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.app.CcpaConsentManager
import flipboard.app.GdprConsentManager
import flipboard.service.AppPreferences
import flipboard.service.ConfigService
import flipboard.service.EditionService
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.AppIconHelper
import flipboard.util.ContentImportHelper
import flipboard.util.LinkOpener
import flipboard.util.MediaQualityOption
import flipboard.util.PersonalDataHelper
import flipboard.widget.FlipboardWidgetManager

/**
 * Displays Flipboard settings
 */
class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Reacts only to the "cache_location" and "cache_size" keys; any other key falls through the
     * when and does nothing. It is registered on AppPreferences.getPreferences(), so it also fires
     * for changes written outside this screen while the fragment is alive.
     */
    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            // Update the summary to show the new cache usage.
            "cache_location",
            "cache_size",
            -> {
                // The key matches the usage preference that addContentCategory creates.
                // findPreference returns null when no preference has that key (for example before
                // the screen is set), so the safe call skips the update.
                val cacheUsageSummaryPreference = findPreference<Preference>("pref_key_content_cache")
                cacheUsageSummaryPreference?.summary = ContentCacheFragment.getCacheUsageSummary()
            }
        }
    }

    /**
     * Categories appear in the order of these calls. Each helper calls requireContext(), so they
     * only work while the fragment is attached, which holds during onCreatePreferences.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before any preference is added, so keyed preferences such as "fullscreen" read their
        // stored values and defaults from this file rather than the default one.
        preferenceManager.sharedPreferencesName = "flipboard_settings"

        val screen = preferenceManager.createPreferenceScreen(requireContext())
        addAccountCategory(screen)
        addPrivacyCategory(screen)
        addAdvancedCategory(screen)
        addContentCategory(screen)
        addDisplayCategory(screen)
        addDeveloperCategory(screen)
        // Assigning the screen binds every added preference to the manager and shows the list.
        preferenceScreen = screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the listener in a field matters: the standard SharedPreferences implementation
        // holds listeners only weakly, so a lambda created inline here could be collected and stop
        // firing.
        AppPreferences.getPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no callback reaches a fragment that is being torn
        // down.
        AppPreferences.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Returns early when the fragment is detached, because both pickers need a Context. When
        // arguments are null the when gets null, and when the key is missing getInt returns 0;
        // neither matches a case, so nothing opens. For example, newInstance(null) leads to no
        // dialog.
        val context = context ?: return
        // Close the settings screen once the requested dialog has been answered.
        when (arguments?.getInt(ARGUMENT_DIALOG_TO_OPEN)) {
            // The finish callback only runs when the user picks an interval, so the settings
            // screen opened just for this picker closes after the choice.
            ARGUMENT_VALUE_PICK_WIDGET_UPDATE ->
                FlipboardWidgetManager.showUpdateIntervalPicker(context) {
                    activity?.finish()
                }
            // showOptionPicker calls its callback only after an item is tapped. Cancelling the
            // dialog leaves the activity open.
            ARGUMENT_VALUE_PICK_CONTENT_CACHE ->
                showOptionPicker {
                    activity?.finish()
                }
        }
    }

    /**
     * Both checkboxes carry keys and default values, so their checked state is stored under
     * "fullscreen" and "pref_key_autoplay_video_in_feeds" in the settings file.
     */
    private fun addDisplayCategory(screen: PreferenceScreen) {
        val category = PreferenceCategory(requireContext())
        category.setTitle(StringRes.settings_display_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        val context = requireContext()
        val fullscreenPref = FLCheckBoxPreference(context)
        fullscreenPref.key = "fullscreen"
        fullscreenPref.setTitle(StringRes.settings_fullscreen)
        fullscreenPref.setDefaultValue(false)
        fullscreenPref.trackingId = "549"
        // Fullscreen mode is applied immediately, but only when the host is a FlipboardActivity;
        // other hosts just store the new value. Returning true marks the click as handled.
        fullscreenPref.setOnPreferenceClickListener {
            val activity = activity
            if (activity is FlipboardActivity) {
                activity.updateFullscreenMode()
            }
            true
        }
        fullscreenPref.isIconSpaceReserved = false
        category.addPreference(fullscreenPref)

        val videoAutoplay = FLCheckBoxPreference(context)
        videoAutoplay.key = "pref_key_autoplay_video_in_feeds"
        videoAutoplay.setTitle(StringRes.settings_autoplay_video_in_feeds)
        videoAutoplay.setDefaultValue(true)
        videoAutoplay.trackingId = "805"
        videoAutoplay.setOnPreferenceClickListener {
            // The action is always toggle_on; whether autoplay is now on or off is carried only by
            // the localized type string read from videoAutoplay.isChecked.
            UsageEvent.create(
                UsageEvent.EventAction.toggle_on,
                UsageEvent.EventCategory.general
            ).apply {
                val type = if (videoAutoplay.isChecked) {
                    getString(StringRes.usage_autoplay_enabled)
                } else {
                    getString(StringRes.usage_autoplay_disabled)
                }
                set(UsageEvent.CommonEventData.type, type)
            }.submit()
            true
        }
        videoAutoplay.isIconSpaceReserved = false
        category.addPreference(videoAutoplay)

    }

    /**
     * The NGL switch is optional, while the media quality entry is always added.
     */
    private fun addPrivacyCategory(screen: PreferenceScreen) {
        val category = PreferenceCategory(requireContext())
        category.setTitle(StringRes.settings_privacy_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        val flipboardManager = FlipboardManager.instance

        // The NGL switch is shown only when the app is not in restricted mode and the toggle is
        // not hidden.
        if (!flipboardManager.isRestrictedMode && !flipboardManager.isNglToggleHidden) {
            val nglPref = SwitchPreferenceCompat(requireContext())
            // The switch shows opt-out, the inverse of the experiment flag. It has no key, so its
            // state is not persisted by the preference framework and is rebuilt from NglExperiment
            // each time the screen is created.
            val isNglOptOut = !NglExperiment.isNglEnabled()
            nglPref.isChecked = isNglOptOut
            nglPref.setTitle(StringRes.settings_ngl_opt_out)
            nglPref.setOnPreferenceClickListener {
                // SwitchPreferenceCompat flips its checked state before the click listener runs,
                // so isChecked is already the new value. Example: NGL enabled, switch unchecked,
                // tap; isChecked becomes true, setNglToggle(false) runs and a toggle_off event is
                // sent.
                val isOptOut = nglPref.isChecked
                NglExperiment.setNglToggle(!isOptOut)
                UsageEvent.create(
                    if (isOptOut) UsageEvent.EventAction.toggle_off else UsageEvent.EventAction.toggle_on,
                    UsageEvent.EventCategory.general
                ).apply {
                    set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.ngl_opt_in_settings)
                    submit(true)
                }
                true
            }
            nglPref.isIconSpaceReserved = false
            category.addPreference(nglPref)
        }

        val mediaQualityPref = Preference(requireContext())
        mediaQualityPref.setTitle(StringRes.settings_media_quality)
        // The summary starts from the stored option's display name. The picker callback passes an
        // already resolved name string, which replaces the summary directly.
        mediaQualityPref.summary = getString(MediaQualityOption.getCurrentOption().getDisplayNameResId())
        mediaQualityPref.setOnPreferenceClickListener {
            MediaQualityOption.showPicker(mediaQualityPref.context) { newModeName ->
                mediaQualityPref.summary = newModeName
            }
            true
        }
        mediaQualityPref.isIconSpaceReserved = false
        category.addPreference(mediaQualityPref)
    }

    /**
     * Version and app icon entries always appear. The rest depends on whether the user is
     * anonymous: anonymous users outside restricted mode get sign up, log in and reset; anonymous
     * users in restricted mode get nothing more; signed-in users get edit, help, optional personal
     * data and sign out.
     */
    private fun addAccountCategory(screen: PreferenceScreen) {
        val category = PreferenceCategory(requireContext())
        category.setTitle(StringRes.settings_account_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        val appVersionPref = Preference(requireContext())
        appVersionPref.setTitle(StringRes.settings_app_version)
        // The summary is the app name, a space, the version name, a comma and the version code.
        // Tapping the entry opens AboutActivity through the attached intent.
        appVersionPref.summary =
            getString(StringRes.app_name) + " " + FlipboardManager.instance.appVersionName + ", " + FlipboardManager.instance.appVersionCode
        appVersionPref.intent = Intent(appVersionPref.context, AboutActivity::class.java)
        appVersionPref.isIconSpaceReserved = false
        category.addPreference(appVersionPref)

        val appIconPref = Preference(requireContext())
        appIconPref.setTitle(StringRes.settings_app_icon)
        appIconPref.setOnPreferenceClickListener {
            // The icon picker needs an activity, so a tap while detached does nothing but is still
            // reported as handled.
            activity?.let { AppIconHelper.showPicker(it) }
            true
        }
        appIconPref.isIconSpaceReserved = false
        category.addPreference(appIconPref)

        val flipboardManager = FlipboardManager.instance
        // Only the anonymous branch offers login and reset; the else branch is for a signed-in
        // account.
        if (flipboardManager.user.isAnonymous) {
            if (!flipboardManager.isRestrictedMode) {
                val signupPref = Preference(requireContext())
                signupPref.setTitle(StringRes.sign_up)
                signupPref.setSummary(StringRes.sign_up_summary)
                signupPref.setOnPreferenceClickListener {
                    launchLogin(isLoginOnly = false)
                    true
                }
                signupPref.isIconSpaceReserved = false
                category.addPreference(signupPref)

                val loginPref = Preference(requireContext())
                loginPref.setTitle(StringRes.log_in)
                loginPref.setSummary(StringRes.log_in_summary)
                loginPref.setOnPreferenceClickListener {
                    launchLogin(isLoginOnly = true)
                    true
                }
                loginPref.isIconSpaceReserved = false
                category.addPreference(loginPref)

                val logoutPref = Preference(requireContext())
                logoutPref.setTitle(StringRes.reset_data_and_settings)
                logoutPref.setOnPreferenceClickListener {
                    // An enter event is logged before the dialog shows. The dismiss listener below
                    // logs the matching exit event.
                    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert).apply {
                        set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.reset_data_and_settings)
                        submit(true)
                    }
                    // The flag is shared by the positive-button and dismiss lambdas. The button
                    // handler runs before the dialog dismisses, so the exit event reports success
                    // 1 after a confirm and 0 after cancel, back or an outside tap.
                    var confirm = false
                    MaterialAlertDialogBuilder(logoutPref.context)
                        .setTitle(StringRes.reset_data_dialog_title)
                        .setMessage(StringRes.reset_data_dialog_message)
                        .setPositiveButton(StringRes.reset_data_confirm) { _, _ ->
                            confirm = true
                            // activity may be null if the fragment has been detached by then; it
                            // is passed on as is.
                            FlipboardManager.instance.resetAccount(activity)
                        }
                        .setNegativeButton(StringRes.cancel_button, null)
                        .setOnDismissListener {
                            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert).apply {
                                set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.reset_data_and_settings)
                                set(UsageEvent.CommonEventData.success, if (confirm) 1 else 0)
                                submit(true)
                            }
                        }
                        .show()
                    true
                }
                logoutPref.isIconSpaceReserved = false
                category.addPreference(logoutPref)
            }
        } else {
            val editPref = Preference(requireContext())
            editPref.setTitle(StringRes.edit_account)
            editPref.intent = Intent(editPref.context, UpdateAccountActivity::class.java)
            editPref.isIconSpaceReserved = false
            category.addPreference(editPref)

            val helpPref = Preference(requireContext())
            helpPref.setTitle(StringRes.settings_help)
            // The help entry opens a generic fragment host titled with the help string. The
            // remaining arguments are passed through unchanged.
            helpPref.intent = GenericFragmentActivity.createIntent(helpPref.context, getString(StringRes.settings_help), 2, "settings")
            helpPref.isIconSpaceReserved = false
            category.addPreference(helpPref)

            // Personal data is offered only when PersonalDataHelper reports it is available.
            if (PersonalDataHelper.isAvailable()) {
                val personalDataPref = Preference(requireContext())
                personalDataPref.setTitle(StringRes.personal_data)
                personalDataPref.setOnPreferenceClickListener {
                    PersonalDataHelper.open(personalDataPref.context, "settings")
                    true
                }
                personalDataPref.isIconSpaceReserved = false
                category.addPreference(personalDataPref)
            }

            val logoutPref = Preference(requireContext())
            logoutPref.setTitle(StringRes.sign_out)
            logoutPref.setOnPreferenceClickListener {
                // Unlike the anonymous reset entry, signing out logs no usage events; confirming
                // calls the same resetAccount.
                MaterialAlertDialogBuilder(logoutPref.context)
                    .setTitle(getString(StringRes.sign_out_dialog_title_format, getString(StringRes.app_name)))
                    .setMessage(StringRes.sign_out_dialog_message)
                    .setPositiveButton(StringRes.sign_out) { _, _ ->
                        FlipboardManager.instance.resetAccount(activity)
                    }
                    .setNegativeButton(StringRes.cancel_button, null)
                    .show()
                true
            }
            logoutPref.isIconSpaceReserved = false
            category.addPreference(logoutPref)
        }
    }

    private fun addDeveloperCategory(screen: PreferenceScreen) {
        // The whole developer category is skipped outside developer mode.
        if (!FlipboardManager.instance.isDeveloperMode) {
            return
        }

        val category = PreferenceCategory(requireContext())
        category.setTitle(StringRes.settings_developer_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        val toolsPref = Preference(requireContext())
        // Entries with a fragment class name are opened through the PreferenceFragmentCompat
        // fragment-start mechanism, not by an intent or a click listener. Titles are literal
        // strings rather than resources.
        toolsPref.fragment = DeveloperSettingsFragment::class.java.name
        toolsPref.title = "Tools"
        toolsPref.isIconSpaceReserved = false
        category.addPreference(toolsPref)

        val eduPref = Preference(requireContext())
        eduPref.fragment = EduHintsSettingsFragment::class.java.name
        eduPref.title = "Edu & Hints"
        eduPref.isIconSpaceReserved = false
        category.addPreference(eduPref)

        val adsPref = Preference(requireContext())
        adsPref.fragment = AdsSettingsFragment::class.java.name
        adsPref.title = "Ads"
        adsPref.isIconSpaceReserved = false
        category.addPreference(adsPref)

        val labsPref = Preference(requireContext())
        labsPref.fragment = LabsSettingsFragment::class.java.name
        labsPref.title = "Labs"
        labsPref.isIconSpaceReserved = false
        category.addPreference(labsPref)

        val experimentsPref = Preference(requireContext())
        experimentsPref.fragment = ExperimentOverrideFragment::class.java.name
        experimentsPref.title = "Experiments"
        experimentsPref.isIconSpaceReserved = false
        category.addPreference(experimentsPref)

        val logsPref = Preference(requireContext())
        logsPref.fragment = DebugLogsFragment::class.java.name
        logsPref.title = "Debug Logs"
        logsPref.isIconSpaceReserved = false
        category.addPreference(logsPref)
    }

    private fun addContentCategory(screen: PreferenceScreen) {
        val category = PreferenceCategory(requireContext())
        category.setTitle(StringRes.settings_content_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)
        val context = requireContext()

        // The import entry needs a FlipboardActivity host and an available import helper. Its
        // listener returns false, so the click counts as not handled and default handling
        // continues; this preference sets no intent or fragment for it.
        if (activity is FlipboardActivity && ContentImportHelper.isAvailable()) {
            val importFromOGPref = Preference(context)
            importFromOGPref.setTitle(StringRes.settings_import_content)
            importFromOGPref.setOnPreferenceClickListener {
                ContentImportHelper.startImport((activity as FlipboardActivity), "settings")
                false
            }
            importFromOGPref.isIconSpaceReserved = false
            category.addPreference(importFromOGPref)
        }

        // Reads the current edition on each call, so the summary tracks the latest selection. It
        // falls back to the "none" string when there is no edition.
        fun contentGuideName() =
            EditionService.getCurrentEdition()?.displayName ?: getString(StringRes.settings_content_guide_none)

        val contentGuidePref = FLPreference(context)
        contentGuidePref.setTitle(StringRes.settings_content_guide)
        contentGuidePref.trackingId = "395"
        contentGuidePref.setOnPreferenceClickListener {
            EditionService.selectEdition(context) {
                // Update the summary after user has selected value.
                contentGuidePref.summary = contentGuideName()
            }
            true
        }
        // Initial content guide name setup
        ResourceUtils.observeOnMain(EditionService.getContentGuideUpdates()).doOnNext {
            contentGuidePref.summary = contentGuideName()
        }.subscribe(SimpleObserver())
        contentGuidePref.isIconSpaceReserved = false
        category.addPreference(contentGuidePref)

        // Notification settings appear only when both the grouped push configuration and the
        // user's notification settings exist.
        if (ConfigService.getConfigSetting().pushNotificationSettingsGrouped != null
            && FlipboardManager.instance.user.notificationSettings != null
        ) {
            val notificationPref = FLPreference(context)
            notificationPref.setTitle(StringRes.settings_notifications)
            notificationPref.fragment = NotificationSettingsFragment::class.java.name
            notificationPref.trackingId = "539"
            notificationPref.isIconSpaceReserved = false
            category.addPreference(notificationPref)
        }

        val blocksPref = Preference(context)
        blocksPref.setTitle(StringRes.settings_blocked_users)
        blocksPref.intent = Intent(context, ManageBlockedUsersActivity::class.java)
        blocksPref.isIconSpaceReserved = false
        category.addPreference(blocksPref)

        val mutePref = Preference(context)
        mutePref.setTitle(StringRes.settings_muted_authors)
        // The mute count is read fresh on each call. 0 gives the "none" string, 1 gives the
        // singular format with 1, and any other count such as 5 gives the plural format with 5.
        fun mutedAuthorsSummary() : String {
            val muteCount = FlipboardManager.instance.user.stateCopy.state.getMuteCount()
            return when (muteCount) {
                0 -> getString(StringRes.settings_muted_authors_none)
                1 -> getString(StringRes.settings_muted_authors_singular_format, 1)
                else -> getString(StringRes.settings_muted_authors_plural_format, muteCount)
            }
        }
        mutePref.summary = mutedAuthorsSummary()
        mutePref.setOnPreferenceClickListener {
            if (activity is FlipboardActivity) {
                val muteIntent = Intent(context, MuteActivity::class.java)
                (activity as FlipboardActivity).startActivityForResultWithListener(muteIntent, 1338) { _, _, _ ->
                    // set the new updated summary after returning to settings screen
                    mutePref.summary = mutedAuthorsSummary()
                }
            }
            true
        }
        mutePref.isIconSpaceReserved = false
        category.addPreference(mutePref)

        val widgetUpdatePref = Preference(context)
        widgetUpdatePref.setTitle(StringRes.settings_widget_update_interval)
        // The summary starts from the stored interval. The picker callback hands back the chosen
        // interval, whose resource replaces the summary.
        widgetUpdatePref.summary = getString(FlipboardWidgetManager.getUpdateInterval().getDisplayNameResId())
        widgetUpdatePref.setOnPreferenceClickListener {
            FlipboardWidgetManager.showUpdateIntervalPicker(
                context
            ) { widgetUpdateInterval ->
                // set the new updated summary after user has selected value
                widgetUpdatePref.summary = getString(widgetUpdateInterval.getDisplayNameResId())
            }
            true
        }
        widgetUpdatePref.isIconSpaceReserved = false
        category.addPreference(widgetUpdatePref)

        val cachePref = Preference(context)
        cachePref.setTitle(StringRes.settings_content_cache)
        // Same lookup as in showOptionPicker: a stored key that matches no option, or is missing,
        // shows as ENABLED.
        val current = ContentCacheOption.values().find { it.key == FlipboardManager.instance.settings.contentCacheKey } ?: ContentCacheOption.ENABLED
        cachePref.summary = getString(current.getDisplayNameResId())
        cachePref.setOnPreferenceClickListener {
            showOptionPicker {
                // set the new updated summary after user has selected value
                cachePref.summary = getString(it.getDisplayNameResId())
            }
            true
        }
        cachePref.isIconSpaceReserved = false
        category.addPreference(cachePref)

        val cacheUsagePref = FLPreference(context)
        cacheUsagePref.key = "pref_key_content_cache"
        // Not persistent, so nothing is saved under "pref_key_content_cache". The key only lets
        // the change listener find this entry and refresh its usage summary.
        cacheUsagePref.isPersistent = false
        cacheUsagePref.setTitle(StringRes.settings_content_cache_usage)
        cacheUsagePref.summary = ContentCacheFragment.getCacheUsageSummary()
        cacheUsagePref.fragment = ContentCacheFragment::class.java.name
        cacheUsagePref.trackingId = "550"
        cacheUsagePref.isIconSpaceReserved = false
        category.addPreference(cacheUsagePref)
    }

    /**
     * The privacy policy link always appears. The CCPA and GDPR entries are checked separately, so
     * both, either or neither can appear.
     */
    private fun addAdvancedCategory(screen: PreferenceScreen) {
        val category = PreferenceCategory(requireContext())
        category.setTitle(StringRes.settings_advanced_category)
        category.isIconSpaceReserved = false
        screen.addPreference(category)

        val linksPref = Preference(requireContext())
        linksPref.setTitle(StringRes.privacy_policy)
        linksPref.setOnPreferenceClickListener {
            // The URL is read from the config when tapped, not when the screen is built, so a
            // later config update is used.
            LinkOpener.openUrl(
                linksPref.context,
                getString(StringRes.privacy_policy),
                ConfigService.getConfigSetting().privacyPolicyURLString,
                "settings"
            )
            true
        }
        linksPref.isIconSpaceReserved = false
        category.addPreference(linksPref)

        if (CcpaConsentManager.shouldShowSettings()) {
            val consentPref = Preference(requireContext())
            consentPref.setTitle(StringRes.settings_ccpa_consent)
            consentPref.setOnPreferenceClickListener {
                // Consent dialogs need a FlipboardActivity. With any other host the tap does
                // nothing but is still reported as handled.
                if (activity is FlipboardActivity) {
                    CcpaConsentManager.showConsentSettings(activity as FlipboardActivity)
                }
                true
            }
            consentPref.isIconSpaceReserved = false
            category.addPreference(consentPref)
        }
        if (GdprConsentManager.shouldShowSettings()) {
            val consentPref = Preference(requireContext())
            consentPref.setTitle(StringRes.settings_gdpr_consent)
            consentPref.setOnPreferenceClickListener {
                if (activity is FlipboardActivity) {
                    GdprConsentManager.showConsentSettings(activity as FlipboardActivity)
                }
                true
            }
            consentPref.isIconSpaceReserved = false
            category.addPreference(consentPref)
        }
    }

    /**
     * Shared by the sign up (isLoginOnly false) and log in (true) entries. Nothing happens unless
     * the host is a FlipboardActivity.
     */
    private fun launchLogin(isLoginOnly: Boolean) {
        val activity = this.activity
        if (activity is FlipboardActivity) {
            AccountLoginActivity.launch(
                activity,
                "settings",
                null,
                isLoginOnly,
                false,
                false,
                false,
                false,
                1337
            ) { loginResult: LoginResult ->
                val context = this.context
                // The fragment may have been detached while login ran, so context is checked
                // before use. Failed or cancelled logins leave the screen as it is.
                if (context != null && loginResult.isSuccessful) {
                    val intent = LaunchActivity.createIntent(context, "settings")
                    // NEW_TASK with CLEAR_TASK removes the current task's activities, settings
                    // included, so the app restarts from LaunchActivity as the new signed-in user.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Preselects the stored cache option, writes the tapped option back to settings, calls the
     * callback and then dismisses. It is used by the cache entry and by onResume.
     */
    private fun showOptionPicker(onOptionSelected: (ContentCacheOption) -> Unit) {
        val optionArray = ContentCacheOption.values()
        // Example: if the stored key matches the third enum value, ordinal 2 is checked. An
        // unknown key checks ENABLED. Kotlin enum ordinals equal their index in values(), so the
        // ordinal indexes the label array correctly.
        val currentOption = optionArray.find {
            it.key == FlipboardManager.instance.settings.contentCacheKey
        } ?: ContentCacheOption.ENABLED
        // With no attached context the picker is not shown and the callback never runs.
        val context = context ?: return
        MaterialAlertDialogBuilder(context)
            .setTitle(StringRes.settings_content_cache)
            .setSingleChoiceItems(
                Array(optionArray.size) { i -> getString(optionArray[i].getDisplayNameResId()) },
                currentOption.ordinal
            ) { dialog, which ->
                optionArray[which].run {
                    // The key is written before the callback, so a summary update or other lookup
                    // in the callback already sees the new option.
                    FlipboardManager.instance.settings.contentCacheKey = key
                    onOptionSelected(this)
                }
                dialog.dismiss()
            }.show()
    }

    companion object {
        /**
         * Bundle key under which newInstance stores the dialog code that onResume reads.
         */
        const val ARGUMENT_DIALOG_TO_OPEN = "argument_dialog_to_open"
        /**
         * Matched in onResume to open the content cache picker.
         */
        const val ARGUMENT_VALUE_PICK_CONTENT_CACHE = 124
        /**
         * Matched in onResume to open the widget update interval picker.
         */
        const val ARGUMENT_VALUE_PICK_WIDGET_UPDATE = 123

        /**
         * Always sets a Bundle, even when openDialog is null; the key is simply left out, so
         * onResume opens no dialog.
         */
        fun newInstance(openDialog: Int?) = SettingsFragment().apply {
            arguments = Bundle().apply {
                openDialog?.let {
                    putInt(ARGUMENT_DIALOG_TO_OPEN, it)
                }
            }
        }
    }
}
