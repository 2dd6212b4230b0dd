/*
 * Robolectric tests of the view-history feature from end to end. Opening items from the home feed
 * and from a section feed records rows in the Room view_history table, and the profile's History
 * entry lists them newest first. Further tests check that a reused row resets its colours, that
 * Clear asks before emptying, that the profile tooltip shows once until it is reset, and that the
 * store keeps one row per id, at most 400 rows and only some item types. Database work runs on a
 * throwaway thread through bg, and emptyHistory wipes the tables before every test.
 */
package flipboard.history

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.preference.ListPreference
import androidx.recyclerview.widget.RecyclerView
import app.res2.AttrRes
import app.res2.ColorRes
import app.res2.IdRes
import app.util.getAttrColor
import app.experiment.ExperimentOverrides
import com.google.android.material.bottomnavigation.BottomNavigationView
import core.json.JsonSerializationWrapper
import flipboard.activities.SectionActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.model.FeedItem
import flipboard.preference.ViewHistoryEduResetListener
import flipboard.service.ConfigManager
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ViewHistoryTest {
    /**
     * Declared as a getter, so every use calls ViewHistoryDatabase.getInstance() again instead of
     * holding one instance.
     */
    private val db get() = ViewHistoryDatabase.getInstance()

    /** Room refuses the main thread, which is the test's. */
    private fun <T> bg(task: () -> T): T = FutureTask(task).also { Thread(it).start() }.get()

    /**
     * Reads the table directly as (id, time) pairs, newest time_viewed first. The sequence stops
     * at the first false moveToNext, and use closes the cursor afterwards. An empty table gives an
     * empty list.
     */
    private fun rows(): List<Pair<String, Long>> = bg {
        db.query("SELECT id, time_viewed FROM view_history ORDER BY time_viewed DESC", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList()
        }
    }

    /**
     * Parses a feed item from inline JSON. The !! makes the test fail at once if the JSON parses
     * to null.
     */
    private fun item(json: String): FeedItem = JsonSerializationWrapper.fromJson(json, FeedItem::class.java)!!

    /**
     * Walks the view and every descendant depth first, with each view before its children. A view
     * that is not a group yields only itself.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() } ?: emptySequence())

    /**
     * Finds a visible TextView whose text matches exactly, then climbs the parent chain to the
     * nearest clickable view, which may be the text view itself. Rows usually take clicks on their
     * container, which is why it climbs. first throws, failing the test, if there is no such text
     * or no clickable ancestor.
     */
    private fun Activity.tap(text: String) = window.decorView.all().first { it is TextView && it.isShown && it.text.toString() == text }
        .let { v -> generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick() }

    /** The server's config puts the user in [group] of the view-history experiment (677). */
    private fun experimentGroup(group: String, enabled: Boolean, prompt: Boolean) {
        // Overwrites the test server's config.json with a client_test entry for experiment 677, so
        // the next config load reads this group.
        TestServer.file("config.json").writeText("""{"experiments": {"677": {"client_test": true, "group": "$group"}}}""")
        // The reload must come after the file write. The overrides are polled rather than read
        // once because the loaded config may take effect after load() returns.
        ConfigManager.load()
        waitUntil { ExperimentOverrides.isViewHistoryEnabled == enabled && ExperimentOverrides.isViewHistoryPrompt == prompt }
    }

    /**
     * Starts home, selects the bottom-navigation item whose id is 4, and waits until History is
     * shown; this is how the tests reach the profile.
     */
    private fun openProfile(): HomeCarouselActivity = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().visible().get().also { home ->
        home.window.decorView.all().filterIsInstance<BottomNavigationView>().first().selectedItemId = 4
        waitUntil { "History" in home.shownTexts() }
    }

    /**
     * Runs before each test, so rows from an earlier test never change the counts or the order
     * asserted here.
     */
    @Before
    fun emptyHistory() = bg { db.clearAllTables() }

    @Test
    fun itemsOpenedFromTheFeedAreListedNewestFirstFromTheProfile() {
        // The test expects group 4 to turn view history on without the prompt.
        experimentGroup("4", enabled = true, prompt = false)
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().visible().get()
        // A status and two posts of Cover Stories; the status has no page, so opening it records nothing.
        val titles = listOf("Weekend weather: sun, then storms", "A quiet comeback for the tram", "City opens its first night library")
        // Each title is waited for before it is tapped, because the feed fills in asynchronously.
        titles.forEach { title ->
            waitUntil { title in home.shownTexts() }
            home.tap(title)
            // One-second resolution means two opens within the same second would tie on
            // time_viewed. Sleeping just over a second gives each open a later time, so the
            // newest-first order below is fixed.
            Thread.sleep(1100) // view times are whole seconds
        }
        // A section link and a video, opened from a section's feed, are kept too.
        val image = """"image": {"originalURL": "http://localhost/a.jpg"}"""
        // Serves a section feed holding a section link and a video, both with an image. The store
        // test below shows that a video without an image is not recorded.
        TestServer.file("sections/auth/flipboard/topic/test.json").writeText("""{"section": {"title": "Test"}, "items": [
            {"id": "l", "type": "section", "title": "Tech link", "remoteid": "auth/flipboard/topic/technology", $image},
            {"id": "v", "type": "video", "title": "Tram video", "videoUrl": "http://localhost/v.mp4", "sourceURL": "http://localhost/v", $image}]}""")
        // Opens the section by its remote id, so the next two opens come from a section's feed
        // rather than from home.
        val feed = Robolectric.buildActivity(SectionActivity::class.java, SectionActivity.createIntent(home, "auth/flipboard/topic/test", "test")).setup().visible().get()
        listOf("Tech link", "Tram video").forEach { title ->
            waitUntil { title in feed.shownTexts() }
            feed.tap(title)
            Thread.sleep(1100)
        }
        // Three taps from home, minus the status that records nothing, plus two taps from the
        // section, make four rows.
        waitUntil { rows().size >= 4 }
        // The video was opened last, so it leads. cs-1 is newer than cs-2, which makes cs-1 the
        // third title tapped and cs-2 the second.
        assertEquals(listOf("v", "l", "cs-1", "cs-2"), rows().map { it.first })

        val profile = openProfile()
        // Clearing first makes nextStartedActivity return the intent started by the History tap,
        // not one started earlier by home.
        shadowOf(profile).clearNextStartedActivities()
        profile.tap("History")
        val intent = shadowOf(profile).nextStartedActivity
        // Robolectric only records started activities, so the captured intent is launched here by
        // hand.
        val screen = Robolectric.buildActivity(ViewHistoryActivity::class.java, intent).setup().visible().get()
        waitUntil { titles[2] in screen.shownTexts() }
        // Keeps only the known titles and drops other texts such as timestamps, so the order can
        // be compared.
        val shown = screen.shownTexts().filter { it in titles + listOf("Tech link", "Tram video") }
        // The screen must list the rows in the same newest-first order as the table.
        assertEquals(listOf("Tram video", "Tech link", titles[2]), shown.take(3))

        screen.tap(titles[2])
        // Tapping a recorded post opens an article URL built from its id on the local test server,
        // passed in extra_url.
        assertEquals("http://localhost:8088/articles/cs-1", shadowOf(screen).nextStartedActivity.getStringExtra("extra_url"))
    }

    @Test
    fun aRowThatShowedATintedSectionLinkShowsALaterPostInPlainColours() {
        // A section item whose tile image carries a background colour hint. The test expects this
        // to tint its row's timestamp.
        val link = """{"id": "l", "type": "section", "title": "Tinted link", "remoteid": "flipboard/topic%2Ftech",
            "section": {"remoteid": "flipboard/topic%2Ftech", "tileImage": {"originalURL": "http://host/a.jpg", "backgroundColorHint": -13408615}}}"""
        // Builds a row at a chosen time from the stored item that fromFeedItem produces, so the
        // times can be set exactly.
        fun entity(id: String, time: Long, json: String) = ViewHistoryEntity(id, time, ViewHistoryEntity.fromFeedItem(item(json))!!.validItem)
        bg {
            // The link is newest at 100, and eight posts follow at 89 down to 82. That is enough
            // rows for scrolling to recycle the link's row view for a post.
            db.viewHistoryDao().insert(entity("l", 100, link))
            (1..8).forEach { db.viewHistoryDao().insert(entity("p$it", 90L - it, """{"id": "p$it", "type": "post", "title": "Post $it"}""")) }
        }
        val screen = Robolectric.buildActivity(ViewHistoryActivity::class.java).setup().visible().get()
        waitUntil { "Tinted link" in screen.shownTexts() }
        val list = screen.window.decorView.all().filterIsInstance<RecyclerView>().first()
        // Climbs from the link's title to the RecyclerView's direct child, which is the row view
        // that gets recycled.
        val row = generateSequence(screen.window.decorView.all().first { it is TextView && it.text == "Tinted link" }) { it.parent as? View }.first { it.parent === list }
        val timestamp = row.findViewById<TextView>(IdRes.package_item_action_bar_timestamp)
        assertEquals(screen.getColor(ColorRes.item_action_accent_fg), timestamp.currentTextColor)
        // Scrolling far past the end moves the link's row off screen, so that same view is rebound
        // to a later post.
        list.scrollBy(0, 10_000)
        // The wait keeps the same row object, so it passes only when that view is back in the list
        // showing a post.
        waitUntil { row.parent === list && shownTexts(row).any { it.startsWith("Post") } }
        // The rebound row must reset its timestamp to the theme's secondary text colour, or the
        // previous binding's tint would carry over.
        assertEquals(screen.getAttrColor(AttrRes.list_item_secondary_text), timestamp.currentTextColor)
    }

    @Test
    fun clearAsksFirstThenEmptiesTheHistoryAndShowsTheEmptyState() {
        // fromFeedItem stamps the entity with its own time, so this leaves exactly one row.
        bg { db.viewHistoryDao().insert(ViewHistoryEntity.fromFeedItem(item("""{"id": "p1", "type": "post", "title": "Read me"}"""))!!) }
        val screen = Robolectric.buildActivity(ViewHistoryActivity::class.java).setup().visible().get()
        waitUntil { "Read me" in screen.shownTexts() }

        // The first Clear is answered with the negative button and must keep the row.
        screen.tap("Clear")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(1, rows().size)

        // The second Clear is confirmed with the positive button, which must empty the table and
        // bring up the empty state.
        screen.tap("Clear")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Nothing here yet" in screen.shownTexts() }
        assertEquals(emptyList<Any>(), rows())
        assertTrue("Read me" !in screen.shownTexts())
    }

    @Test
    fun tooltipShowsOnceAndAgainAfterTheDeveloperReset() {
        // The test expects group 6 to turn on both the feature and the prompt.
        experimentGroup("6", enabled = true, prompt = true)
        // Opens a fresh profile on each call and returns the latest popup window only while it is
        // showing; otherwise it returns null.
        fun tooltip() = openProfile().let { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing } }

        val first = tooltip()
        // The tooltip's content must hold exactly one text view, with this text.
        assertEquals(listOf("Stories you read are kept here"), first?.contentView?.all()?.filterIsInstance<TextView>()?.map { it.text.toString() }?.toList())
        // Once dismissed, the tooltip counts as seen, so the next profile shows none.
        first!!.dismiss()
        assertNull(tooltip())

        // The reset listener is called as if the preference changed to 6, and the test expects
        // this to bring the tooltip back.
        ViewHistoryEduResetListener.onPreferenceChange(ListPreference(RuntimeEnvironment.getApplication()), "6")
        assertNotNull(tooltip())
    }

    @Test
    fun storeKeepsOneRowAnIdTheNewest400AndOnlyPostsLinksAndVideos() {
        val image = """"image": {"originalURL": "http://host/a.jpg"}"""
        // Items fromFeedItem accepts: a post, a status, a section link and a video, the last two
        // with images.
        val kept = listOf("""{"id": "a", "type": "post", "title": "A"}""", """{"id": "s", "type": "status", "text": "S"}""",
            """{"id": "l", "type": "section", "title": "Tech", "remoteid": "flipboard/topic%2Ftech", $image}""",
            """{"id": "v", "type": "video", "videoUrl": "http://host/v.mp4", $image}""")
        // Items it rejects: audio, a group, a video without an image, and an mraid item.
        val dropped = listOf("""{"id": "u", "type": "audio", "audioUrl": "http://host/a.mp3"}""",
            """{"id": "g", "type": "group", "items": [{"id": "a", "type": "post"}]}""",
            """{"id": "w", "type": "video", "title": "No image"}""", """{"id": "m", "type": "mraid", "script": "<p>"}""")
        // Accepted items keep their own id as entityId.
        assertEquals(listOf("a", "s", "l", "v"), kept.map { ViewHistoryEntity.fromFeedItem(item(it))?.entityId })
        assertEquals(listOf(null, null, null, null), dropped.map { ViewHistoryEntity.fromFeedItem(item(it)) })

        val post = ViewHistoryEntity.fromFeedItem(item(kept[0]))!!.validItem
        val dao = db.viewHistoryDao()
        // Inserting the same id twice leaves one row with the later time, so an insert replaces by
        // id.
        bg { dao.insert(ViewHistoryEntity("a", 100, post)); dao.insert(ViewHistoryEntity("a", 1000, post)) }
        assertEquals(listOf("a" to 1000L), rows())

        // Adds 400 more rows at times 1 to 400, which makes 401 rows in all.
        bg { (1L..400L).forEach { dao.insert(ViewHistoryEntity("n$it", it, post)) } }
        val ids = rows().map { it.first }
        assertEquals(400, ids.size)
        // The cap keeps the 400 newest rows. "a" at 1000 leads and n400 follows, while n1, the
        // oldest at time 1, is dropped and n2 stays.
        assertEquals(listOf("a", "n400"), ids.take(2))
        assertTrue("n1" !in ids && "n2" in ids)
    }
}
