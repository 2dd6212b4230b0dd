/*
 * Robolectric tests of UserEngagement's happy-user verdict. The first test drives it through the
 * UI by launching the app and opening two items. The second writes the last-crash time and the
 * launch list straight into preferences and crashes a thread, recording each isHappyUser answer in
 * order. Thresholds come from a config served by serveConfig, which waits until one of the served
 * values is active.
 */
package flipboard.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import flipboard.activities.LaunchActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.testing.TestApp
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class UserEngagementTest {
    /**
     * Yields the view and then its descendants, depth-first and lazily.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() } ?: emptySequence())

    /**
     * Each call builds and resumes LaunchActivity once; the test counts app launches by these
     * calls.
     */
    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup()

    @Test
    fun launchesAndOpenedItemsMakeAHappyUser() {
        // Thresholds: 0 days since the last crash, 2 detail views, and 2 launches in the last
        // period.
        serveConfig(""""happyUserMinimumDaysSinceLastCrash":0,"happyUserMinimumDetailViewsSinceLastCrash":2,"activeUserMinimumAppUsesLastPeriod":2""") {
            it.activeUserMinimumAppUsesLastPeriod == 2
        }
        launch()
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().visible().get()
        for (title in listOf("City opens its first night library", "A quiet comeback for the tram")) {
            waitUntil { title in home.shownTexts() }
            val text = home.window.decorView.all().first { it is TextView && it.isShown && it.text.toString() == title }
            // Clicks the nearest view with a click listener, starting at the title text and
            // walking up its parents; first() throws when none has one.
            generateSequence(text) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        }
        assertEquals(false, UserEngagement.isHappyUser()) // one launch so far
        launch()
        // The two opened items met the 2-view minimum, so the second launch, which brings launches
        // to 2, flips the answer.
        assertEquals(true, UserEngagement.isHappyUser())
    }

    @Test
    fun happyUserNeedsDaysAndDetailViewsSinceTheLastCrashAndRecentLaunches() {
        serveConfig(""""happyUserMinimumDaysSinceLastCrash":3,"happyUserMinimumDetailViewsSinceLastCrash":1,"activeUserMinimumAppUsesLastPeriod":2,"activeUserMinimumAppUsesPeriod":7""") {
            it.happyUserMinimumDaysSinceLastCrash == 3
        }
        val prefs = FlipboardManager.instance.prefs()
        // 86 400 000 ms is one day; the Long factor keeps the product from overflowing Int.
        fun daysAgo(days: Int) = System.currentTimeMillis() - days * 86_400_000L
        fun crashed(days: Int) = prefs.edit().putLong("happy_user_key_last_crash", daysAgo(days)).commit()
        // Stores the launches as a set of millisecond timestamps as strings, replacing any earlier
        // set.
        fun launched(vararg days: Int) = prefs.edit().putStringSet("active_user_key_app_launches", days.map { daysAgo(it).toString() }.toSet()).commit()
        launched(1, 2)
        UserEngagement.incrementDetailViews()
        val answers = mutableListOf(UserEngagement.isHappyUser()) // a fresh install waits from now
        // The last crash is now exactly 3 days ago, which meets the 3-day minimum. With 1 detail
        // view and launches 1 and 2 days ago inside the 7-day period, the answer turns true.
        crashed(3)
        answers += UserEngagement.isHappyUser()
        // An uncaught exception on another thread. The false answer that follows shows the app
        // records it as a crash at the present time.
        Thread { throw IllegalStateException("crash") }.apply { start(); join() }
        answers += UserEngagement.isHappyUser()
        crashed(3)
        answers += UserEngagement.isHappyUser() // the crash restarted the detail views too
        UserEngagement.incrementDetailViews()
        answers += UserEngagement.isHappyUser()
        // The set is replaced, so only the launch that recordAppLaunch adds now falls within the 7
        // days: 1 launch, below the minimum of 2.
        launched(8, 10)
        UserEngagement.recordAppLaunch() // the earlier launches fall out of the 7 days
        answers += UserEngagement.isHappyUser()
        assertEquals(listOf(false, true, false, false, true, false), answers)
    }
}
