/*
 * Opens the section screen against one file the test server serves and checks what the feed list
 * holds after the first load, a refresh, paging and a failed refresh. serve rewrites that file, so
 * each later serve or delete changes what the next fetch returns. titles reads item rows from the
 * adapter, while shownTexts reads what is drawn. A refresh is started by calling the swipe
 * layout's listener directly.
 */
package app.feed

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res2.IdRes
import flipboard.activities.SectionActivity
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SectionFeedViewTest {
    private val id = "auth/flipboard/topic/test"

    /**
     * Item n gets matching ids, title, source URL and author; dateCreated falls as n rises, so a
     * higher n is one second older.
     */
    private fun item(n: Int) = """{"id":"t-$n","type":"post","socialId":"s-$n","title":"Story $n","sourceURL":"http://localhost/a/$n","service":"flipboard","authorDisplayName":"Author $n","dateCreated":${1760000000 - n}}"""

    /**
     * extra is pasted inside the section object after feedType, so a non-empty value must begin
     * with a comma.
     */
    private fun serve(vararg ns: Int, pageSize: Int = 20, extra: String = "") =
        TestServer.file("sections/$id.json").writeText(
            """{"section":{"title":"Test","feedType":"topic"$extra},"pageSize":$pageSize,"items":[${ns.joinToString(",") { item(it) }}]}""")

    private fun open() = Robolectric.buildActivity(SectionActivity::class.java,
        SectionActivity.createIntent(RuntimeEnvironment.getApplication(), id, "test")).setup().visible().get()

    private fun SectionActivity.list(): RecyclerView = findViewById(IdRes.recycler_view)

    /**
     * Titles of ItemViewModel rows in adapter order; other row kinds are left out.
     */
    private fun SectionActivity.titles() = (list().adapter as CardType).items
        .mapNotNull { (it as? ItemViewModel<*>)?.item?.legacyItem?.title }

    @Test
    fun sectionScreenShowsTheServedItemsInOrder() {
        serve(1, 2, 3)
        val activity = open()
        waitUntil { activity.titles().size == 3 }
        // The drawn order must match the served order.
        assertEquals(listOf("Story 1", "Story 2", "Story 3"), activity.shownTexts().filter { it.startsWith("Story") })
    }

    /** The swipe's spinner animation never ends without real frames, so the pull calls the layout's listener. */
    private fun SectionActivity.pullToRefresh() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(list().parent) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun pullToRefreshPicksUpANewItem() {
        serve(1, 2, 3)
        val activity = open()
        waitUntil { activity.titles().size == 3 }
        // Story 0 is now served first, so the refresh must put it on top.
        serve(0, 1, 2, 3)
        activity.pullToRefresh()
        waitUntil { activity.titles() == listOf("Story 0", "Story 1", "Story 2", "Story 3") }
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        // pageSize 3 splits the five stories into a page of three and a page of two.
        serve(1, 2, 3, 4, 5, pageSize = 3)
        val activity = open()
        waitUntil { activity.titles().size == 3 }
        // Scrolling far down reaches the end of the list and makes the feed load the next page.
        activity.list().scrollBy(0, 5000)
        waitUntil { activity.titles().size == 5 }
        // The second page is appended after the first, in served order.
        assertEquals((1..5).map { "Story $it" }, activity.titles())
    }

    @Test
    fun failedRefreshShowsTheSnackbarOverTheItemsShownBefore() {
        serve(1, 2, 3)
        val activity = open()
        waitUntil { activity.titles().size == 3 }
        // With the file gone, the next fetch fails.
        TestServer.file("sections/$id.json").delete()
        activity.pullToRefresh()
        waitUntil { "Couldn't refresh the feed" in activity.shownTexts() }
        // The failure leaves the three rows loaded before in place.
        assertEquals(listOf("Story 1", "Story 2", "Story 3"), activity.titles())
    }

    @Test
    fun recommendedCarouselIsInsertedAtTheSidebarsPage() {
        // Twelve stories with no extra section fields.
        serve(*(1..12).toList().toIntArray(), extra = "")
        val f = TestServer.file("sections/$id.json")
        // dropLast(1) removes the final closing brace, so sidebarGroups is added at the top level
        // of the response next to items.
        f.writeText(f.readText().dropLast(1) + ""","sidebarGroups":[{"groupId":"rec-1","usageType":"recommended_topic_magazines","renderHints":[{"type":"pageboxCarousel"}],"pageboxHints":{"pageIndex":2},"items":[{"id":"m-1","type":"section","remoteid":"auth/magazine/weekend-reads","feedType":"magazine","title":"Weekend Reads","section":{"remoteid":"auth/magazine/weekend-reads","feedType":"magazine","title":"Weekend Reads"}}]}]}""")
        val activity = open()
        waitUntil { activity.titles().size == 12 }
        val list = activity.list()
        // A one-pixel scroll down and back, each followed by a second of looper time, runs the
        // list's scroll handling while leaving it where it was.
        list.smoothScrollBy(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.smoothScrollBy(0, -1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { (list.adapter as CardType).items.any { it is FollowDiscoveryCarouselItem } }
    }
}
