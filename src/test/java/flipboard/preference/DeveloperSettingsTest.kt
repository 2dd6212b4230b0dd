/*
 * Robolectric tests that developer settings change what the rest of the app reads: the server base
 * URL, server tracing, app mode, locale, forced section template, consent overrides and experiment
 * overrides. Each test turns on developer mode in preferences, opens settings and taps into a
 * developer screen with helpers shared from SettingsTest. It then picks dialog entries and checks
 * the entry's summary, the value its reader returns and the latest toast. event() resets the toast
 * shadow after each read, so each check sees only the toast its own action raised.
 */
package flipboard.preference

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.experiment.ExperimentOverrides
import app.settings.UserSettings
import experiments.FtvHomeExperiment
import flipboard.activities.GenericFragmentActivity
import flipboard.app.CcpaConsent
import flipboard.app.GdprConsent
import flipboard.app.LocaleManager
import flipboard.gui.section.SectionManager
import flipboard.service.AppPreferences
import flipboard.service.EditionService
import flipboard.service.FlipboardManager
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.LocalTopicsPrompt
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
import org.robolectric.shadows.ShadowToast
import server.ContentServer
import java.io.File
import java.nio.file.Files
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DeveloperSettingsTest {
    private val manager get() = FlipboardManager.instance

    /** Settings in developer mode, opened on the developer screen [title]. */
    private fun developer(title: String): FLPreferenceActivity {
        // commit is used rather than apply, so the flag is stored before the settings activity is
        // built and reads it.
        AppPreferences.preferences.edit().putBoolean("pref_key_developer_mode", true).commit()
        return openSettings().also { it.tap(title) }
    }

    /** The EventTracker event logged since the last call. */
    private fun event(): String? = ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }

    @Test
    fun editedBaseUrlIsTheServerTheClientAsksFromThenOn() {
        // A second content server on a free port (0), serving a copy of the sample data with its
        // own editions.json. A reply from it is recognised by the Edition France name.
        val data = Files.createTempDirectory("other-server").toFile()
        File("stubs/server/sample-data").copyRecursively(data)
        File(data, "editions.json").writeText("""[{"id": "fr-FR", "displayName": "Edition France"}]""")
        val other = ContentServer(0, data.toPath()).also { it.start() }
        try {
            // The URL is typed without its trailing slash, and the summary check expects the
            // stored URL to end in one.
            val url = "http://localhost:${other.port()}/"
            val tools = developer("Tools")
            val entry = tools.tap("Flap base URL")
            views(dialog().window!!.decorView, EditText::class.java).single().setText(url.trimEnd('/'))
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Draining the main looper lets the dialog's click handler run before the asserts.
            idle()
            assertEquals(url, entry.summary)
            assertEquals("Flap base URL changed", event())

            var editions: List<EditionService.Edition>? = null
            // The editions request now goes to the new server, which its edition list proves.
            manager.repository.editions().subscribe { editions = it }
            waitUntil { editions != null }
            assertEquals(listOf("Edition France"), editions!!.map { it.displayName })

            tools.tap("Request Logs")
            val log = Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
            // The request log shows the full editions URL under the new base.
            assertTrue("${url}v1/editions" in log.shownTexts())
        } finally {
            // Stops the extra server even when an assertion fails.
            other.stop()
        }
    }

    @Test
    fun toolsChangeWhatTheirReadersSee() {
        val tools = developer("Tools")
        tools.tap("Force enable server tracing")
        manager.repository.editions().subscribe()
        val traces = File(TestServer.data, "traces.json")
        // With tracing forced on, requests are expected to appear in the test server's
        // traces.json. The wait covers the asynchronous request.
        waitUntil { traces.exists() && "GET /v1/editions" in traces.readText() }

        tools.tap("Application Mode Override")
        choose("Tablet")
        assertTrue(manager.isTablet)
        assertEquals("Application Mode Changed", event())

        // Marks the prompt as shown, so showPromptIfNeeded can return true only because of the
        // developer toggle.
        AppPreferences.preferences.edit().putBoolean("local_topics_prompt_shown", true).commit()
        tools.tap("Show local topics dialog")
        assertEquals("Should show local topics dialog changed", event())
        assertTrue(LocalTopicsPrompt.showPromptIfNeeded(tools, "test"))

        val locale = tools.tap("Locale Override")
        choose("fr-FR")
        // Picking fr-FR sets the JVM default locale.
        assertEquals(Locale.FRANCE, Locale.getDefault())
        assertEquals("fr-FR", locale.summary)
        assertEquals("Locale changed", event())
        tools.tap("Locale Override")
        // Following the system locale clears the override, and the summary then names the system
        // locale.
        choose("(Follow system locale)")
        assertNull(LocaleManager.getLocaleOverride())
        assertEquals(LocaleManager.getSystemLocaleName() + " (following system locale)", locale.summary)

        val template = tools.tap("Force section template (temporarily)")
        (views(dialog().window!!.decorView, TextView::class.java).first { it.text == "Grid of four" }.parent as View).performClick()
        assertEquals("Grid of four", SectionManager.getForcedTemplate()?.name)
        assertEquals("Grid of four", template.summary)
        tools.tap("Force section template (temporarily)")
        // The neutral button clears the forced template.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertNull(SectionManager.getForcedTemplate())
        assertEquals("(Not forced)", template.summary)
    }

    @Test
    fun consentOverridesForceTheQuestionAndClearForgetsTheAnswer() {
        val tools = developer("Tools")
        // The server's config asks for neither consent, so only the override makes the app ask.
        for ((gate, name, clear) in listOf(Triple(CcpaConsent, "CCPA", "Clear all consent data"),
                Triple(GdprConsent, "GDPR", "Clear all GDPR consent data"))) {
            tools.tap("Override enable $name consent")
            choose("Force enable")
            gate.setConsent(true)
            tools.tap(clear)
            assertTrue(gate.isAwaitingConsent())
            assertEquals("Consent data cleared", event())
        }
    }

    @Test
    fun experimentOverridesReachTheirReaders() {
        // This changes the shared application info for the rest of this test, before the screen
        // opens.
        with(manager.appContext.applicationInfo) { flags = flags or ApplicationInfo.FLAG_DEBUGGABLE } // overrides apply in debug builds
        // Seeds the two preference keys that the overrides below are expected to reset or remove.
        AppPreferences.preferences.edit().putBoolean("view_history_edu_seen", true)
            .putBoolean("pref_key_auto_show_paywall_indicator_hint", true).commit()
        UserSettings.firstLaunchOverride.set(true)
        val screen = developer("Experiments")

        screen.tap("Override First Launch Experiment Treatment (638)")
        choose("Topic List 2")
        // Choosing a first-launch treatment resets firstLaunchOverride to false.
        assertFalse(UserSettings.firstLaunchOverride.get())
        assertEquals("Experiment treatment override changed", event())

        // Checked before the override, so the assertFalse after it shows the choice changed what
        // the reader returns.
        assertTrue(FtvHomeExperiment.shouldShowFtvHome())
        screen.tap("Override FTV Home Replace Experiment Treatment (689)")
        choose("Show Notifications as tab")
        assertFalse(FtvHomeExperiment.shouldShowFtvHome())
        assertEquals("Experiment treatment override changed", event())

        screen.tap("Override View History Experiment (677)")
        choose("clock icon on the profile - with EDU")
        // The chosen label is expected to mean enabled, with prompt, not compact.
        assertEquals(listOf(true, true, false), with(ExperimentOverrides) { listOf(isViewHistoryEnabled, isViewHistoryPrompt, isViewHistoryCompact) })
        // getBoolean defaults to true here, so reading false proves the choice wrote false, not
        // just that the key is missing.
        assertFalse(AppPreferences.preferences.getBoolean("view_history_edu_seen", true))

        screen.tap("Override Paywall Indicator Experiment Treatment (684)")
        choose("Show paywall indicator")
        assertTrue(ExperimentOverrides.isPaywallBadge && !ExperimentOverrides.isPaywallIndicator)
        // The check uses contains rather than getBoolean because the hint key must be removed, not
        // just set to a value.
        assertFalse(AppPreferences.preferences.contains("pref_key_auto_show_paywall_indicator_hint"))

        screen.tap("Override Magazine Carousel Experiment (682)")
        choose("New Design")
        assertTrue(ExperimentOverrides.isMagazineCarousel)
        assertEquals("Experiment treatment override changed", event())
    }
}
