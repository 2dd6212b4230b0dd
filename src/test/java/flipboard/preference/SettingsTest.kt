/*
 * Robolectric tests of the settings screens, plus top-level helpers that DeveloperSettingsTest in
 * the same package also uses. The helpers open FLPreferenceActivity, flatten the top fragment's
 * preference tree, click an entry by title, pick from the latest AlertDialog's list and collect
 * views by class. Each click or pick is followed by idle, so main-looper work has run before the
 * asserts. The tests cover login and sign-up, pickers storing the value their readers use, deep
 * links into pickers, entries opening their screens, confirmations before sign-out and reset,
 * switches, and the developer-only categories.
 */
package flipboard.preference

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import flipboard.activities.AboutActivity
import flipboard.activities.AccountLoginActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.ManageBlockedUsersActivity
import flipboard.activities.MuteActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.service.AppPreferences
import flipboard.service.EditionService
import flipboard.service.FlipboardManager
import flipboard.testing.TestApp
import flipboard.testing.waitUntil
import flipboard.util.MediaQualityOption
import flipboard.widget.FlipboardWidgetManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Runs every task queued on the main looper, so click handlers and posted UI updates finish before
 * the caller asserts.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup takes the activity through creation to resume, so its preference fragment is in place on
 * return.
 */
fun openSettings(intent: Intent? = null): FLPreferenceActivity =
    Robolectric.buildActivity(FLPreferenceActivity::class.java, intent).setup().get()

/**
 * Flattens a preference group depth first, with each entry before its children, so entries inside
 * nested categories can be found by title. An empty group yields an empty list.
 */
fun PreferenceGroup.all(): List<Preference> =
    (0 until preferenceCount).map { getPreference(it) }.flatMap { listOf(it) + ((it as? PreferenceGroup)?.all() ?: emptyList()) }

/** The entries of the screen on top (settings, or the one an entry opened). */
fun FLPreferenceActivity.entries() = (supportFragmentManager.fragments.last() as PreferenceFragmentCompat).preferenceScreen.all()

/**
 * first throws if no entry has exactly this title. The idle after the click makes sure any dialog
 * or screen the click opens is in place.
 */
fun FLPreferenceActivity.tap(title: String): Preference =
    entries().first { it.title == title }.also { it.performClick(); idle() }

/**
 * The cast fails the test when the latest dialog is missing or is not an AlertDialog.
 */
fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** Picks the item labelled [label] in the dialog on screen. */
fun choose(label: String) {
    val list = dialog().listView
    // Matches the label against each adapter item's toString. first throws if no item matches.
    val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
    // Clicks through the list view with a freshly built row, so the dialog's item listener runs as
    // it would for a real tap.
    list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    idle()
}

/**
 * Collects v and all its descendants that are instances of c, depth first with each view before
 * its children, so index 0 is the first such view in the tree.
 */
fun <T> views(v: View, c: Class<T>): List<T> = listOfNotNull(if (c.isInstance(v)) c.cast(v) else null) +
    ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), c) } } ?: emptyList())

/**
 * Reading nextStartedActivity consumes it. The result is null when nothing was started since the
 * last read.
 */
fun nextScreen(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SettingsTest {
    private val manager get() = FlipboardManager.instance

    @Test
    fun signUpThroughTheLoginScreenRestartsTheAppAtLaunch() {
        val settings = openSettings()
        settings.tap("Log in")
        val cancelled = shadowOf(settings).nextStartedActivityForResult
        // Clearing makes sure the check below sees only what the cancelled result triggers, which
        // must be nothing.
        shadowOf(settings).clearNextStartedActivities()
        shadowOf(settings).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertNull(nextScreen(settings))

        settings.tap("Sign up")
        val request = shadowOf(settings).nextStartedActivityForResult
        shadowOf(settings).clearNextStartedActivities()
        // The sign-up request's intent is run as a real login activity, completed with a username
        // and its first button.
        val login = Robolectric.buildActivity(AccountLoginActivity::class.java, request.intent).setup().get()
        views(login.window.decorView, EditText::class.java)[0].setText("ann")
        views(login.window.decorView, Button::class.java)[0].performClick()
        waitUntil { login.isFinishing }
        // The login's own result code is fed back to settings, which then restarts the app.
        shadowOf(settings).receiveResult(request.intent, shadowOf(login).resultCode, null)

        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, restart.component?.className)
        // NEW_TASK with CLEAR_TASK starts launch on a fresh task, dropping the settings stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertEquals("ann", manager.user.username)
        // The signed-in settings offer the account entries instead of sign-up.
        val titles = openSettings().entries().map { it.title }
        assertTrue(titles.containsAll(listOf("Edit account", "Help", "Sign out")))
        assertFalse("Sign up" in titles)
    }

    @Test
    fun pickersStoreTheChoiceTheirReaderUses() {
        val settings = openSettings()
        // Each triple holds an entry title, the label to pick, and a reader of the value the app
        // uses.
        val pickers = listOf(
            Triple("Media quality", "Data saver") { MediaQualityOption.getCurrentOption().name },
            Triple("Widget update interval", "Every 3 hours") { FlipboardWidgetManager.getUpdateInterval().name },
            Triple("Content cache", "Don't keep content") { manager.settings.contentCacheKey },
            Triple("Content guide", "U.K. edition") { EditionService.getCurrentEdition()?.id })
        for ((title, label, reader) in pickers) {
            // Reading before the pick proves the pick changed the value, whatever the default was.
            val before = reader()
            val entry = settings.tap(title)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            choose(label)
            // The title is passed as the assertion message.
            assertEquals(title, label, entry.summary)
            assertTrue(title, reader() != before)
            // Resetting the dialog shadow stops the next wait from taking this dialog as still
            // showing.
            ShadowDialog.reset()
        }
        // A fresh settings instance shows the stored edition, so the choice persisted.
        assertEquals("U.K. edition", openSettings().entries().first { it.title == "Content guide" }.summary)

        settings.tap("Show app icon")
        choose("Hide from app drawer")
        // getBoolean defaults to true here, so reading false proves the key was written.
        assertFalse(AppPreferences.preferences.getBoolean("userWantsFlipboardIcon", true))
    }

    @Test
    fun deepLinksOpenTheirPickerThenCloseSettings() {
        // The test expects request codes 123 and 124 to open the widget-interval and content-cache
        // pickers directly, and a pick in either to finish the activity.
        for ((code, label) in listOf(123 to "Every 30 minutes", 124 to "Don't keep content")) {
            val settings = openSettings(FLPreferenceActivity.createIntent(manager.appContext, code))
            choose(label)
            assertTrue(settings.isFinishing)
        }
        assertEquals(FlipboardWidgetManager.UpdateInterval.MINUTES_30, FlipboardWidgetManager.getUpdateInterval())
        assertEquals(ContentCacheOption.DISABLED.key, manager.settings.contentCacheKey)
    }

    private fun signIn() {
        manager.signIn("ann").subscribe()
        // Sign-in completes asynchronously, so the helper waits until the user is no longer
        // anonymous.
        waitUntil { !manager.user.isAnonymous }
    }

    @Test
    fun entriesOpenTheirScreens() {
        signIn()
        val settings = openSettings()
        for ((title, screen) in listOf("Version" to AboutActivity::class.java, "Edit account" to UpdateAccountActivity::class.java,
                "Help" to GenericFragmentActivity::class.java, "Blocked users" to ManageBlockedUsersActivity::class.java,
                "Privacy policy" to GenericFragmentActivity::class.java)) {
            settings.tap(title)
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(title, screen.name, intent.component?.className)
            // Each target screen is built from the captured intent and must not finish at once.
            assertFalse(title, Robolectric.buildActivity(screen, intent).setup().get().isFinishing)
        }
        settings.tap("Personal data")
        assertTrue(views(dialog().window!!.decorView, android.widget.TextView::class.java).any { "ann" in it.text })

        // Muted authors are changed directly, and a fresh settings screen must count two.
        manager.user.state.mutedAuthors.addAll(listOf("a", "b"))
        val muted = openSettings()
        assertEquals("2 muted authors", muted.tap("Muted authors").summary)
        val request = shadowOf(muted).nextStartedActivityForResult
        assertEquals(MuteActivity::class.java.name, request.intent.component?.className)
        manager.user.state.mutedAuthors.remove("a")
        // A RESULT_OK from the mute screen makes settings refresh the count, now one, in the
        // singular.
        shadowOf(muted).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("1 muted author", muted.entries().first { it.title == "Muted authors" }.summary)
    }

    @Test
    fun signOutAndResetAskFirstThenStartAgainAnonymous() {
        val anonymous = openSettings()
        anonymous.tap("Reset data and settings")
        // Cancelling the reset must leave settings open.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(anonymous.isFinishing)

        signIn()
        val settings = openSettings()
        settings.tap("Sign out")
        // Confirming sign-out must leave an anonymous user and restart at launch.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(manager.user.isAnonymous)
        assertTrue(settings.isFinishing)
        assertEquals(LaunchActivity::class.java.name, nextScreen(settings))
    }

    @Test
    fun switchesChangeWhatTheirReadersSee() {
        val settings = openSettings()
        // Read before toggling, so the check shows the switch flipped the value whichever way it
        // started.
        val ngl = experiments.NglExperiment.isNglEnabled()
        settings.tap("Show political stories")
        assertEquals(!ngl, experiments.NglExperiment.isNglEnabled())

        settings.tap("Full screen")
        val home = Robolectric.buildActivity(flipboard.gui.board.HomeCarouselActivity::class.java).setup().get()
        // Home, built after the Full screen switch, must have the fullscreen window flag.
        assertTrue(home.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun developerCategoriesShowOnlyInDeveloperMode() {
        // Without developer mode there is no entry titled Developer.
        assertFalse(openSettings().entries().any { it.title == "Developer" })
        AppPreferences.preferences.edit().putBoolean("pref_key_developer_mode", true).commit()
        val screens = mapOf("Tools" to DeveloperSettingsFragment::class.java, "Edu & Hints" to EduHintsSettingsFragment::class.java,
            "Ads" to AdsSettingsFragment::class.java, "Labs" to LabsSettingsFragment::class.java,
            "Experiments" to ExperimentOverrideFragment::class.java, "Debug Logs" to DebugLogsFragment::class.java,
            "Cache usage" to ContentCacheFragment::class.java)
        for ((title, screen) in screens) {
            val settings = openSettings()
            settings.tap(title)
            // Each category must open its own fragment as the top fragment and set the activity
            // title to its name.
            assertEquals(title, settings.supportFragmentManager.fragments.last().javaClass, screen)
            assertEquals(title, settings.title)
        }
    }
}
