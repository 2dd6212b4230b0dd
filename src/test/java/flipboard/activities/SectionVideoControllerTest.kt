/*
 * Checks that tapping a video in a section feed opens a player screen. The player's list holds the
 * tapped video, a header, and then only the section's later playable videos. The test writes the
 * section's feed JSON to the test server, opens the section and waits for it to load. It then
 * hides one item, taps the video and builds the player from the intent the feed recorded as
 * started. Last, it checks the list's texts and the URL and item id that tapping the next video
 * passes on.
 */
package flipboard.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.service.FlipboardManager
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

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "h2400dp") // tall enough to show the whole list
class SectionVideoControllerTest {
    /**
     * Builds one video item's JSON. Anything in `more` is placed just before the closing brace, so
     * it must begin with a comma, as the sourceDomain case does. The URL defaults to an .mp4 file
     * on localhost named by the id.
     */
    private fun video(id: String, title: String, more: String = "", url: String = "http://localhost/$id.mp4") =
        """{"id": "$id", "type": "video", "title": "$title", "sourceURL": "http://localhost/$id", "videoUrl": "$url",
            "image": {"originalURL": "http://localhost/$id.jpg"}$more}"""

    /**
     * findViewsWithText fills the list with every view showing the text. single() fails if there
     * are none or more than one.
     */
    private fun View.withText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    /** Taps the row or card that shows [text]. */
    private fun View.tap(text: String) {
        var view = withText(text)
        // Climbs from the text view to its nearest ancestor that has a click listener. The cast
        // fails if it passes the root without finding one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    @Test
    fun tappedFeedVideoPlaysBesideTheSectionsFollowingPlayableVideos() {
        val items = listOf(video("v0", "Earlier video"), video("v1", "Tapped video"),
            """{"id": "p1", "type": "post", "title": "A post", "sourceURL": "http://localhost/p1"}""",
            video("v2", "Next video"), video("yt", "Tube video", """, "sourceDomain": "youtube.com""""),
            video("mov", "Movie file", url = "http://localhost/mov.mov"),
            """{"id": "g1", "type": "group", "title": "Group", "items": [${video("v3", "Grouped video")}]}""",
            video("hid", "Hidden video"), video("v4", "Next page video"))
        // Nine items are listed against a page size of 8, so the last item, Next page video, is
        // left for a later page.
        TestServer.file("sections/auth/flipboard/topic/technology.json").writeText(
            """{"section": {"title": "Technology", "feedType": "topic"}, "pageSize": 8, "items": [${items.joinToString()}]}""")
        val context = RuntimeEnvironment.getApplication()
        val feed = Robolectric.buildActivity(SectionActivity::class.java,
            SectionActivity.createIntent(context, "auth/flipboard/topic/technology", "test")).setup().get()
        // The section object is read only after its items have been shown, so hideItem below finds
        // the loaded item.
        waitUntil { "Tapped video" in feed.shownTexts() }
        val section = FlipboardManager.instance.getSection("auth/flipboard/topic/technology")!!
        // The item is hidden after loading, so it is still in section.items but must not appear in
        // the player's list.
        section.hideItem(section.items.single { it.id == "hid" })
        feed.window.decorView.tap("Tapped video")

        // The tap only records the start under Robolectric, so the player activity is built here
        // from that recorded intent.
        val player = Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        // The list is reached through its header text; the cast assumes the header is a direct
        // child of the RecyclerView.
        val list = player.window.decorView.withText("More videos from Technology").parent as RecyclerView
        // Only playable videos after the tapped one: no post, youtube, other file type or hidden item; groups
        // give their videos; the next page is fetched as the list nears its end.
        waitUntil { "Next page video" in shownTexts(list) }
        // Empty texts are dropped. Earlier video comes before the tapped one in the feed, so it is
        // absent.
        assertEquals(listOf("Tapped video", "More videos from Technology", "Next video", "Grouped video", "Next page video"),
            shownTexts(list).filter { it.isNotEmpty() })

        list.tap("Next video")
        val next = shadowOf(player).nextStartedActivity
        // The player passes the tapped video's URL and id as extras, here those of v2.
        assertEquals("http://localhost/v2.mp4", next.getStringExtra("extra_url"))
        assertEquals("v2", next.getStringExtra("extra_item_id"))
    }
}
