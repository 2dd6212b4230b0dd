/*
 * Robolectric tests of the tablet table-of-contents screen, run on a large-screen configuration
 * set by the qualifiers. The open helper builds the activity either from an explicit TocAction
 * intent or, with no action, from whatever LaunchActivity starts, and checks the result is this
 * activity. The tests then tap views in the presenter's content view. They check started
 * activities, dialog fragments found by tag and toasts. They also check whether a pending user
 * state survives the launch.
 */
package flipboard.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import flipboard.activities.LaunchActivity
import flipboard.activities.SectionActivity
import flipboard.gui.MagazineTileView
import flipboard.home.TabletTocActivity.TocAction
import flipboard.service.FlipboardManager
import flipboard.testing.TestApp
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "sw600dp-w960dp-h600dp")
class TabletTocActivityTest {
    /** Without an action, the screen the launcher opens on a large screen. */
    private fun open(action: TocAction?, extras: Bundle? = null): TabletTocActivity {
        // With no action, the intent comes from LaunchActivity, so the test also shows that the
        // launcher routes a large screen here.
        val intent = if (action != null) TabletTocActivity.createIntent(RuntimeEnvironment.getApplication(), action, extras)
        else shadowOf(Robolectric.buildActivity(LaunchActivity::class.java).setup().get()).nextStartedActivity
        assertEquals(TabletTocActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(TabletTocActivity::class.java, intent).setup().get()
    }

    /**
     * Finds the one view whose text matches. single throws if there are none or several, which
     * fails the test.
     */
    private fun View.withText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    private fun TabletTocActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun launcherOpensTheTilesOfTheUsersSectionsAndTheRailsDialogs() {
        val user = FlipboardManager.instance.user
        // A pending state timed at 1, long past, which the launch is expected to clear.
        user.setPendingState("expired", 1)
        val toc = open(null)
        assertNull(user.pendingState)
        waitUntil { toc.shownTexts().containsAll(listOf("Cover Stories", "Technology", "Weekend Reads")) }
        (toc.presenter.contentView.withText("Technology").parent as MagazineTileView).performClick()
        assertEquals(SectionActivity::class.java.name, shadowOf(toc).nextStartedActivity.component?.className)

        toc.presenter.contentView.withText("Boards").performClick()
        // The boards panel is a dialog fragment tagged toc_boards. The wait covers it being shown
        // asynchronously.
        waitUntil { toc.dialog("toc_boards")?.dialog?.isShowing == true }
        toc.presenter.contentView.withText("Notifications").performClick()
        assertEquals("No new notifications", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun actionsOpenTheirPanelsAndAPendingStateNotYetExpiredStays() {
        val user = FlipboardManager.instance.user
        // A pending state due a minute from now must survive opening the activity.
        user.setPendingState("later", System.currentTimeMillis() + 60_000)
        val profile = open(TocAction.OPEN_PROFILE)
        waitUntil { (profile.dialog("toc_profile") as? BoardPresenterFragment)?.view?.isShown == true }
        assertEquals("later", user.pendingState)

        val explore = open(TocAction.OPEN_EXPLORE, Bundle().apply { putString("query", "tech") })
        waitUntil { explore.dialog("toc_explore")?.view?.isShown == true }
        // The explore panel hands the query to its search part inside the nested
        // search_fragment_launch_extras bundle.
        val search = explore.dialog("toc_explore")!!.requireArguments().getBundle("search_fragment_launch_extras")
        assertEquals("tech", search?.getString("query"))
        assert("Technology" in shownTexts(explore.dialog("toc_explore")!!.requireView()))
    }
}
