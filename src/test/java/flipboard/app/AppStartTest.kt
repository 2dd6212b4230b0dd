/*
 * Checks how the app starts. The launcher shows onboarding on the first run and afterwards opens
 * the main screen. The main screen picks its bottom-navigation page from the target in its intent,
 * and it shows at most one prompt when it first resumes. The home helper returns the activity
 * controller, so a test can deliver new intents. selectedPage finds the bottom navigation by
 * walking the view tree. promptsOnResume resets the recorded dialogs, writes the given
 * preferences, builds the main screen, runs the main looper until it is idle, and returns each
 * dialog's first text.
 */
package flipboard.app

import android.os.Looper
import app.experiment.ExperimentOverrides
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import flipboard.activities.LaunchActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.HomeCarouselActivity.Target
import flipboard.service.AppPreferences
import flipboard.testing.TestApp
import flipboard.testing.screenshot
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherOpensTheMainScreenWithTheUsersSections() {
        // The first launch shows the onboarding pages, then opens the main screen as the first launch.
        AppPreferences.preferences().edit().remove(LaunchActivity.PREF_ONBOARDING_SEEN).commit()
        // visible() attaches the window so shownTexts can read the pages.
        val onboarding = Robolectric.buildActivity(LaunchActivity::class.java).setup().visible().get()
        assertEquals(listOf("Your news in one place", "Follow the topics and sources you care about.", "Save what you like",
            "Collect stories into magazines and share them.", "Get started"), onboarding.shownTexts())
        ArrayList<View>().also { onboarding.window.decorView.findViewsWithText(it, "Get started", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        // Get started opens the next screen marked as the first launch.
        assertEquals("firstlaunch", shadowOf(onboarding).nextStartedActivity.getStringExtra("flipboard_nav_from"))

        // A second launch after Get started skips onboarding and goes straight to the main screen.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(HomeCarouselActivity::class.java.name, next.component?.className)

        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, next).setup().visible().get()
        waitUntil { "Cover Stories" in home.shownTexts() }
        // The screenshot relies on the class's native graphics mode to render real pixels.
        screenshot(home, "main-screen")
    }

    /**
     * Returns the controller rather than the activity, so newIntent can be delivered to the same
     * instance.
     */
    private fun home(navFrom: String, target: Target? = null) = Robolectric.buildActivity(HomeCarouselActivity::class.java,
        HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), navFrom, target)).setup()

    private fun selectedPage(home: HomeCarouselActivity): Int {
        // A depth-first search that returns the first BottomNavigationView found. The !! below
        // fails if there is none.
        fun find(v: View): BottomNavigationView? = v as? BottomNavigationView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(home.window.decorView)!!.selectedItemId
    }

    @Test
    fun mainScreenOpensThePageItsTargetNames() {
        // The page index follows the target: FeedTarget selects 4, no target selects 0 and
        // ContentGuideTarget selects 2.
        assertEquals(4, selectedPage(home("test", Target.FeedTarget()).get()))
        val controller = home("test")
        assertEquals(0, selectedPage(controller.get()))
        // newIntent reaches the already running activity, which switches pages without being
        // rebuilt.
        controller.newIntent(HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), "test", Target.ContentGuideTarget()))
        assertEquals(2, selectedPage(controller.get()))
        val sectionTarget = home("test", Target.SectionTarget("auth/magazine/weekend-reads")).get()
        assertEquals("auth/magazine/weekend-reads", sectionTarget.getCurrentSection().remoteId)
    }

    /** The titles of the dialogs shown when the main screen first resumes after a start from [navFrom]. */
    private fun promptsOnResume(navFrom: String, vararg settings: Pair<String, Any>): List<String> {
        ShadowDialog.reset()
        AppPreferences.preferences.edit().apply {
            // String values are stored as strings; anything else is cast to Boolean, so any other
            // type throws.
            settings.forEach { (key, value) -> if (value is String) putString(key, value) else putBoolean(key, value as Boolean) }
        }.commit()
        home(navFrom)
        // Idling the main looper lets prompts posted during startup show before the dialogs are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getShownDialogs().map { shownTexts(it.window!!.decorView).first() }
    }

    @Test
    fun resumeShowsAtMostOnePrompt() {
        val gdpr = "pref_key_override_enable_gdpr_consent"
        ExperimentOverrides.setPaywallAlways(true) // the experiment group that offers the NGL opt-in
        try {
            // The GDPR override value alone decides which prompt appears: 1 gives the privacy
            // prompt and 2 gives the local news prompt.
            assertEquals(listOf("Your privacy"), promptsOnResume("startup", gdpr to "1"))
            assertEquals(listOf("Get local news?"), promptsOnResume("startup", gdpr to "2"))
            // Preferences persist across calls within the test. "test" as the navigation source
            // shows nothing. The political prompt appears once on "startup" and not again
            // afterwards.
            assertEquals(emptyList<String>(), promptsOnResume("test"))
            assertEquals(listOf("See fewer political stories?"), promptsOnResume("startup"))
            assertEquals(emptyList<String>(), promptsOnResume("startup"))
            assertEquals(emptyList<String>(), promptsOnResume("firstlaunch", "local_topics_prompt_shown" to false))
        } finally {
            // Cleared in finally, so the override never leaks into other tests, even after a
            // failed assertion.
            ExperimentOverrides.setPaywallAlways(false)
        }
    }
}
