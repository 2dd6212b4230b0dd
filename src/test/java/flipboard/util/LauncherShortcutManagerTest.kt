/*
 * Robolectric tests of LauncherShortcutManager under TestApp. Each test serves config flags
 * through serveConfig, then changes who is signed in or which packages are installed. It then
 * checks two things: the install-shortcut broadcasts the application has sent, and the enabled
 * state of the LaunchActivityAliasForBriefing component. serveConfig is also used by other tests
 * in this package; it rewrites config.json on TestServer and reloads it through ConfigManager.
 */
package flipboard.util

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import flipboard.activities.LaunchActivity
import flipboard.service.ConfigManager
import flipboard.service.ConfigSetting
import flipboard.service.FlipboardManager
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Serves [fields] in the server's config.json and loads it as the app does, once the start's own load has answered. */
internal fun serveConfig(fields: String, loaded: (ConfigSetting) -> Boolean) {
    // Waits for the start's own work to finish: a user with sections and a stored server_config
    // preference. That load has then answered before the file is rewritten, so it cannot replace
    // the values served here.
    waitUntil { FlipboardManager.instance.user.sections.isNotEmpty() && FlipboardManager.instance.sharedPreferences.contains("server_config") }
    // fields is placed inside braces, so serveConfig("") serves an empty object; the last test
    // uses that to turn both flags off.
    TestServer.file("config.json").writeText("{$fields}")
    ConfigManager.load()
    // load answers later, so the predicate is polled against the active config until it holds.
    waitUntil { loaded(ConfigManager.config()) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LauncherShortcutManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alias = ComponentName(app, "flipboard.activities.LaunchActivityAliasForBriefing")
    /**
     * Reads every broadcast the application has sent so far, so counts include earlier steps of
     * the same test.
     */
    private fun shortcuts() = shadowOf(app).broadcastIntents.filter { it.action == "com.android.launcher.action.INSTALL_SHORTCUT" }
    private fun aliasState() = app.packageManager.getComponentEnabledSetting(alias)

    private fun signIn() {
        // The returned stream is subscribed with no handlers; the wait below decides when sign-in
        // has finished.
        FlipboardManager.instance.signIn("alice").subscribe()
        waitUntil { FlipboardManager.instance.isSignedIn() && !FlipboardManager.instance.isAnonymous() }
    }

    @Test
    fun signingInInstallsTheShortcutOnceAndEnablesTheAlias() {
        serveConfig(""""installFlipboardShortcutFromBriefing":true,"enableFlipboardIconInAppDrawerFromBriefing":true""") {
            it.enableFlipboardIconInAppDrawerFromBriefing
        }
        signIn()
        // single() fails on zero broadcasts or on two, so sign-in and this repeated update
        // together must send the install broadcast exactly once.
        LauncherShortcutManager.updateLauncherIconState() // as at the next start
        // EXTRA_SHORTCUT_INTENT holds the intent the shortcut launches.
        val shortcut = shortcuts().single().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent::class.java)!!
        assertEquals(LaunchActivity::class.java.name, shortcut.component?.className)
        assertTrue(shortcut.getBooleanExtra("from_custom_shortcut", false))
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, aliasState())
    }

    @Test
    fun noShortcutOrAliasWithoutSignInOrConfigOrForAnAnonymousUser() {
        serveConfig(""""installFlipboardShortcutFromBriefing":true,"enableFlipboardIconInAppDrawerFromBriefing":true""") {
            it.enableFlipboardIconInAppDrawerFromBriefing
        }
        LauncherShortcutManager.updateLauncherIconState() // not signed in
        FlipboardManager.instance.user.uid = "guest" // signed in, still anonymous
        LauncherShortcutManager.updateLauncherIconState()
        assertEquals(0, shortcuts().size)
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, aliasState())

        val other = "flipboard.app" // the separate app: once installed, it stands in for the shortcut and alias
        // Registers a package with that name in the shadow package manager; the PackageInfo and
        // its ApplicationInfo both carry the name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = other; applicationInfo = ApplicationInfo().apply { packageName = other } })
        signIn()
        // While that package is installed, even a user who is signed in and not anonymous gets no
        // shortcut and no alias change.
        assertEquals(0, shortcuts().size)
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, aliasState())

        shadowOf(app.packageManager).removePackage(other)
        // The predicate waits for the drawer flag to read false, so a key missing from the served
        // config must load as false.
        serveConfig("") { !it.enableFlipboardIconInAppDrawerFromBriefing }
        LauncherShortcutManager.updateLauncherIconState()
        assertEquals(0, shortcuts().size)
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, aliasState())
    }
}
