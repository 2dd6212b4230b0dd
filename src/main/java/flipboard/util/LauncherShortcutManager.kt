/*
 * Keeps a home-screen shortcut and an app-drawer alias in step with sign-in state, account type,
 * remote config and whether the separate flipboard.app package is installed.
 * updateLauncherIconState is the entry point: it sends the one-time shortcut broadcast, then sets
 * the alias component's enabled state. Two boolean preference delegates hold whether the shortcut
 * was already sent and whether the user wants the icon.
 */
package flipboard.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import app.res2.StringRes
import app.res2.DrawableRes
import app.toolbox.booleanPreference
import flipboard.activities.LaunchActivity
import flipboard.service.AppPreferences
import flipboard.service.ConfigManager
import flipboard.service.FlipboardManager

object LauncherShortcutManager {

    /**
     * Must stay declared above the delegated properties at the bottom. Object fields initialise in
     * declaration order, and a delegate read before this line runs would be null.
     */
    private val installedShortcutPref = AppPreferences.preferences().booleanPreference()
    private val flipboardIconPref = AppPreferences.preferences().booleanPreference(defaultValue = true)

    private fun installShortcutIfNeeded(context: Context) {
        if (!isFlipboardAppInstalled(context) && !hasInstalledShortcut && ConfigManager.config().installFlipboardShortcutFromBriefing) {
            val shortcutIntent = Intent(context, LaunchActivity::class.java)
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            shortcutIntent.putExtra("from_custom_shortcut", true)
            val addIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.resources.getString(StringRes.shortcut_name))
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, DrawableRes.shortcut_icon))
            context.sendBroadcast(addIntent)
            // Set as soon as the broadcast is sent, whether or not the launcher accepted it, so
            // later calls never send it again.
            hasInstalledShortcut = true
        }
    }

    @JvmStatic
    fun updateLauncherIconState() {
        try {
            val flipboardManager = FlipboardManager.instance
            if (flipboardManager.isSignedIn()) {
                if (userWantsFlipboardIcon) {
                    val context = flipboardManager.appContext()
                    if (!flipboardManager.isAnonymous) {
                        installShortcutIfNeeded(context)
                    }
                    // An anonymous signed-in user, or a device with flipboard.app installed, gets
                    // COMPONENT_ENABLED_STATE_DEFAULT. That returns the alias to its manifest
                    // state rather than forcing it off, and DONT_KILL_APP keeps the running
                    // process alive.
                    val enableComponent = !isFlipboardAppInstalled(context) && !flipboardManager.isAnonymous && ConfigManager.config().enableFlipboardIconInAppDrawerFromBriefing
                    val briefingComponentName = ComponentName(context.packageName, "flipboard.activities.LaunchActivityAliasForBriefing")
                    context.packageManager.setComponentEnabledSetting(briefingComponentName, if (enableComponent) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP)
                }
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    fun isFlipboardAppInstalled(context: Context): Boolean {
        return try {
            // Only an enabled package counts, so a disabled copy of flipboard.app reads as not
            // installed.
            context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).any { it.enabled && it.packageName == "flipboard.app" }
        } catch (e: Exception) {
            val log = DebugLog.current
            if (log.isEnabled) {
                Log.d(if (log == DebugLog.MAIN) DebugLog.tag else DebugLog.tag + ": " + log.prefix, "Could not check flipboardAppIsInstalled()", e)
            }
            // Treat the app as installed when the check itself fails
            true
        }
    }

    private var hasInstalledShortcut by installedShortcutPref

    private val userWantsFlipboardIcon by flipboardIconPref
}
