/*
 * Robolectric tests of what taps and menus on section items do. Opening an item records it in view
 * history, and the nav-bar flip adds the section to a picked magazine. A like is written to
 * TestServer, and muting an author from the overflow menu replaces that author's grouped items
 * with hidden rows. The helpers find a card by the texts inside it in the RecyclerView, and pick
 * popup menu entries by reading the window manager's root views.
 */
package flipboard.util

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.CardType
import app.feed.HiddenItem
import app.res.R
import app.res2.IdRes
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.MAGAZINE
import flipboard.activities.SectionActivity
import flipboard.activities.curateTheMagazine
import flipboard.activities.magazineFeed
import flipboard.activities.signIn
import flipboard.gui.board.HomeCarouselActivity
import flipboard.history.ViewHistoryDatabase
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SectionItemActionsTest {
    /**
     * visible() attaches the window so the list lays out its cards; the feed arrives later, hence
     * the wait for a known card.
     */
    private fun openTechnology(): SectionActivity = Robolectric.buildActivity(SectionActivity::class.java,
        SectionActivity.createIntent(RuntimeEnvironment.getApplication(), "auth/flipboard/topic/technology", "test"))
        .setup().visible().get().also { a -> waitUntil { card(a, "Phones that last ten years") != null } }

    /**
     * Looks only at the RecyclerView's attached children, so a card that is not laid out gives
     * null, as does a title that no card holds.
     */
    private fun card(root: android.app.Activity, title: String): View? =
        root.findViewById<RecyclerView>(IdRes.recycler_view).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in texts(it) }
        }

    /**
     * Unlike shownTexts, this also collects the texts of hidden views.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Picks [title] in the popup menu on screen. */
    @Suppress("UNCHECKED_CAST")
    private fun pickMenuItem(title: String) {
        // A popup menu lives in its own window, outside the activity's view tree. So the private
        // mViews list of WindowManagerGlobal is read, which reaches every root view added to the
        // window manager.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        fun lists(v: View): List<ListView> = if (v is ListView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()
        // Takes the ListView of the most recently added window, which is the popup just opened;
        // last() throws when no ListView is found.
        val list = roots.flatMap { lists(it) }.last()
        // Matches each adapter item's toString() against the title; first() throws when no entry
        // matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // A null view with the entry's position makes the list call its item-click listener.
        list.performItemClick(null, position, 0)
    }

    @Test
    fun tapOnACardOpensTheItemAndRecordsItInViewHistory() {
        val activity = openTechnology()
        // Kept in seconds, because the query compares time_viewed against it.
        val openedAt = System.currentTimeMillis() / 1000
        card(activity, "Phones that last ten years")!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GenericFragmentActivity::class.java.name, next.component?.className)
        assertEquals("http://localhost:8088/articles/tech-1", next.getStringExtra("extra_url"))
        val db = ViewHistoryDatabase.getInstance()
        // The query runs on an io-scheduler thread while the test blocks for its row count.
        // Polling goes on until exactly one row exists for tech-1 viewed at or after openedAt,
        // since the record may be written after the click returns.
        waitUntil { Single.fromCallable { db.query("SELECT id FROM view_history WHERE id = ? AND time_viewed >= ?", arrayOf("tech-1", openedAt)).use { it.count } }
            .subscribeOn(Schedulers.io()).blockingGet() == 1 }
    }

    @Test
    fun navBarFlipPutsALinkToTheSectionIntoThePickedMagazine() {
        curateTheMagazine()
        signIn("alice")
        val app = RuntimeEnvironment.getApplication()
        val cover = Robolectric.buildActivity(SectionActivity::class.java,
            SectionActivity.createIntent(app, "auth/flipboard/coverstories", "test")).setup().visible().get()
        waitUntil { card(cover, "A quiet comeback for the tram") != null }
        cover.findViewById<View>(IdRes.package_action_bar_flip_button).performClick()
        pickMenuItem("Weekend Reads")
        // Picking the magazine in the flip menu must add the cover stories section id to that
        // magazine's feed.
        waitUntil { "auth/flipboard/coverstories" in magazineFeed() }

        val magazine = Robolectric.buildActivity(SectionActivity::class.java,
            SectionActivity.createIntent(app, MAGAZINE, "test")).setup().visible().get()
        // The flipped section shows in the magazine as a card titled with the section's title, and
        // tapping it opens that section.
        waitUntil { card(magazine, "Cover Stories") != null }
        card(magazine, "Cover Stories")!!.performClick()
        assertEquals("auth/flipboard/coverstories", shadowOf(magazine).nextStartedActivity.getStringExtra("extra_section_id"))
    }

    @Test
    fun likeTapLikesTheItemOnTheServer() {
        val activity = openTechnology()
        val like = card(activity, "Phones that last ten years")!!.findViewById<View>(R.id.package_item_action_bar_like)
        // The current drawable is kept so the wait below can tell, by identity, when the button
        // gets a new one.
        val before = (like as android.widget.ImageView).drawable
        like.performClick()
        val likes = java.io.File(TestServer.data, "likes.json")
        // Spaces are stripped so the check holds however the server formats likes.json.
        waitUntil { likes.exists() && likes.readText().replace(" ", "").contains("\"s-tech-1\":true") }
        waitUntil { like.drawable !== before }
    }

    @Test
    fun overflowMenuMutesTheAuthorAndHidesTheirStories() {
        // group(id, n) builds a group item that holds n posts by one author. For example,
        // group("top", 3) gives posts top-1 to top-3, titled "top story 1" to "top story 3".
        fun group(id: String, n: Int) = """{"id":"$id","type":"group","title":"$id","items":[""" + (1..n).joinToString(",") {
            """{"id":"$id-$it","type":"post","title":"$id story $it","sourceURL":"http://localhost/$id/$it","service":"flipboard","authorDisplayName":"Ana Ruiz"}""" } + "]}"
        TestServer.file("sections/auth/flipboard/coverstories.json").writeText(
            """{"section":{"title":"Cover Stories","feedType":"coverstories"},"items":[${group("top", 3)},${group("more", 2)}]}""")
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java,
            HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), "test")).setup().visible().get()
        waitUntil { "top story 1" in home.shownTexts() }
        home.findViewById<View>(IdRes.carousel_cover_main_overflow).performClick()
        pickMenuItem("Mute author")
        val user = java.io.File(TestServer.data, "users/anonymous.json")
        waitUntil { user.exists() && "Ana Ruiz" in user.readText() }
        // The author's grouped stories give way to hidden rows that keep their group, tap and follow flags.
        val rows = (home.findViewById<RecyclerView>(IdRes.recycler_view).adapter as CardType).items
        // Only two hidden rows are expected, and the checks below require both to come from the
        // more group. So the three posts of the top group must not turn into hidden rows in this
        // list.
        waitUntil { rows.count { it is HiddenItem } == 2 }
        rows.filterIsInstance<HiddenItem>().forEach {
            assertEquals(listOf(true, true, false, false), listOf(it.isInGroup, it.isTappable, it.isFollowable, it.isCollapsible))
            // substringBefore(" ") turns a title such as "more story 1" into its group id.
            assertEquals("more", it.originalItem.item.legacyItem.title?.substringBefore(" "))
        }
    }
}
