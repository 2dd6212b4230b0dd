/*
 * Shows a one-time dialog that sends the user to the system location settings, then logs the
 * user's return from there. showPromptIfNeeded records the prompt as shown before it appears, and
 * starts the settings with REQUEST_CODE. The hosting activity must forward its onActivityResult
 * calls to this object, which logs only results that carry that same code.
 */
package flipboard.util

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import app.res2.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.service.AppPreferences
import flipboard.toolbox.usage.UsageEvent

/**
 * Asks once whether to turn on location for local topics; the developer switch
 * "pref_key_should_show_location_dialog" shows it on every cold launch.
 */
object LocalTopicsPrompt {
    /**
     * Any value works as long as both methods use the same one, because it tells this prompt's
     * result apart from the activity's other requests.
     */
    private const val REQUEST_CODE = 7302
    private const val SHOWN_KEY = "local_topics_prompt_shown"
    private const val FORCE_KEY = "pref_key_should_show_location_dialog"

    /** Shows the prompt when due; true when it was shown. */
    @JvmStatic
    fun showPromptIfNeeded(activity: Activity, navFrom: String): Boolean {
        val prefs = AppPreferences.preferences()
        // With the force switch on, the shown flag is ignored, so the prompt appears on every
        // call.
        if (prefs.getBoolean(SHOWN_KEY, false) && !prefs.getBoolean(FORCE_KEY, false)) {
            return false
        }
        // The flag is stored before the dialog appears, so dismissing the dialog or leaving the
        // app still counts as shown.
        prefs.edit().putBoolean(SHOWN_KEY, true).apply()
        MaterialAlertDialogBuilder(activity)
                .setTitle(StringRes.local_topics_prompt_title)
                .setMessage(StringRes.local_topics_prompt_message)
                .setPositiveButton(StringRes.local_topics_prompt_positive) { _, _ ->
                    @Suppress("DEPRECATION")
                    activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE)
                }
                .setNegativeButton(StringRes.local_topics_prompt_negative, null)
                .show()
        return true
    }

    /** Logs the user's return from the location settings the prompt opened. */
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, navFrom: String) {
        if (requestCode == REQUEST_CODE) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                    .set(UsageEvent.CommonEventData.type, "local_topics")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit()
        }
    }
}
