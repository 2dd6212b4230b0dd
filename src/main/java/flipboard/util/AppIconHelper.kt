/*
 * Shows a single-choice dialog for whether the launcher icon is visible, stores the answer as a
 * boolean preference and asks LauncherShortcutManager to apply it.
 */
package flipboard.util

import androidx.fragment.app.FragmentActivity
import app.res2.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.service.AppPreferences

object AppIconHelper {
    /** The key of LauncherShortcutManager's userWantsFlipboardIcon preference. */
    private const val KEY = "userWantsFlipboardIcon"

    /** Asks whether the app's icon shows in the app drawer, stores the answer and applies it. */
    @JvmStatic
    fun showPicker(activity: FragmentActivity) {
        val choices = arrayOf(activity.getString(StringRes.app_icon_show), activity.getString(StringRes.app_icon_hide))
        // An unset preference counts as showing, so choice 0 is preselected.
        val current = if (AppPreferences.preferences().getBoolean(KEY, true)) 0 else 1
        MaterialAlertDialogBuilder(activity)
                .setTitle(StringRes.settings_app_icon)
                .setSingleChoiceItems(choices, current) { dialog, which ->
                    AppPreferences.preferences().edit().putBoolean(KEY, which == 0).apply()
                    // Runs after the new value is stored, so it sees the new choice.
                    LauncherShortcutManager.updateLauncherIconState()
                    dialog.dismiss()
                }
                .show()
    }
}
