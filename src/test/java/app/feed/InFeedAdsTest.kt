/*
 * Opens a 30-story section whose server also serves one ad, scrolls it the way a user does, and
 * checks where ad rows land, which requests go out and which impression statuses reach the server.
 * open writes both server files, clears the request log and waits for the first story. scrollTo,
 * answered and requestAd then move the list and wait on that log. The getters for ad rows, request
 * counts and impressions read adapter, log and server state fresh on every access. Tests also move
 * the system clock and the consent flags to steer when ads are requested or dropped.
 */
package app.feed

import ads.OmidSessions
import android.content.Context
import android.media.AudioManager
import android.webkit.WebView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.IdRes
import flipboard.activities.SectionActivity
import flipboard.app.CcpaConsent
import flipboard.app.GdprConsent
import flipboard.service.AppPreferences
import flipboard.service.Repository
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The ads of a section feed, from the ad stand-in's ads.json; the clock of ads and feed is the test's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, instrumentedPackages = ["flipboard.service", "app.feed"])
class InFeedAdsTest {
    private lateinit var list: RecyclerView
    /**
     * Recomputed on every read, so after each scroll it gives the current last visible adapter
     * position.
     */
    private val last get() = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
    /**
     * Gives the adapter positions of AdItem rows in ascending order.
     */
    private val adRows get() = (list.adapter as CardType).items.indices.filter { (list.adapter as CardType).items[it] is AdItem<*> }
    /**
     * Counts logged requests to the ads endpoint; open clears the log, so the count starts at zero
     * for each section.
     */
    private val adRequests get() = Repository.requestLog.count { "/v1/ads?" in it }
    /**
     * Reads as empty text until the server has written impressions.json.
     */
    private val impressions get() = TestServer.file("impressions.json").let { if (it.exists()) it.readText() else "" }

    /** A 30-story section whose ad network has one ad, [ad] its own fields. */
    private fun open(ad: String, item: String = """"type": "post", "title": "Bikes for every street""""): SectionActivity {
        val stories = (1..30).joinToString(",") { """{"id": "p$it", "type": "post", "title": "Story $it"}""" }
        // pageSize 50 is more than the 30 stories, so all stories arrive in the first page and
        // only ads add rows later.
        TestServer.file("sections/adtest.json").writeText("""{"section": {"title": "Ads"}, "pageSize": 50, "items": [$stories]}""")
        TestServer.file("ads.json").writeText(
            """[{"ad_id": 7, "impression_tracking_urls": ["v1/ads/impression?ad_id=7"], "item": {"id": "ad", $item}, $ad}]""")
        // Cleared before the activity starts, so adRequests counts only this feed's requests.
        Repository.requestLog.clear()
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), "adtest", "test")
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().visible().get()
        waitUntil { "Story 1" in activity.shownTexts() }
        list = activity.findViewById(IdRes.recycler_view)
        return activity
    }

    /** Scrolls down as the user does until row [row] is on screen. */
    private fun scrollTo(row: Int) {
        // Moves 20 pixels per step, 100 steps at most, and stops moving once row is visible; a row
        // more than 2000 pixels away may still be off screen.
        repeat(100) { if (last < row) list.scrollBy(0, 20) }
    }

    /** Waits for the answer to the feed's [count]th ad request. */
    private fun answered(count: Int) {
        // Waits for the count, then sleeps so that the answer has time to come back before the
        // last wait.
        waitUntil { adRequests >= count }
        Thread.sleep(200)
        waitUntil { true }
    }

    /** One step down: the feed asks for an ad, whose answer is then awaited. */
    private fun requestAd() {
        // Scrolling one row past the last visible one prompts the request; answered(1) waits for
        // one request in total, not for a new one.
        scrollTo(last + 1)
        answered(1)
    }

    @Test
    fun adCardShowsPastItsPlacementAndItsImpressionReachesTheServer() {
        val activity = open(""""ad_type": "native", "min_items_before_shown": 2""")
        requestAd()
        // Scrolls one more row on each check until the ad's title is on screen.
        waitUntil { scrollTo(last + 1); "Bikes for every street" in activity.shownTexts() }
        assertTrue("Sponsored" in activity.shownTexts())
        // Spaces are removed so the search does not depend on how the server spaces its JSON.
        waitUntil { "\"status\":\"shown\"" in impressions.replace(" ", "") }
    }

    @Test
    fun shownHtmlAdGetsAMeasurementSessionWithTheScriptInjected() {
        // An mraid item whose script is a whole HTML page.
        open(""""ad_type": "native"""", """"type": "mraid", "script": "<html><head></head><body>Buy</body></html>"""")
        // The measurement session is already active once the section is open, before any ad is
        // asked for.
        assertTrue(OmidSessions.isActive())
        requestAd()
        var web: WebView? = null
        // Takes the holder of the first ad row and its first child as a WebView; with no ad row
        // the position is -1, no holder is found and the wait goes on.
        waitUntil { scrollTo(last + 1); web = list.findViewHolderForAdapterPosition(adRows.firstOrNull() ?: -1)?.itemView?.let { (it as android.view.ViewGroup).getChildAt(0) as? WebView }; web != null }
        // The HTML handed to loadDataWithBaseURL, as recorded by the Robolectric shadow.
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // A script tag is put at the start of the head, and the ad's body is left unchanged at the
        // end.
        assertTrue(html, html.startsWith("<html><head><script type=\"text/javascript\">") && "omidStandIn" in html && html.endsWith("<body>Buy</body></html>"))

        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Half the music stream's maximum volume by integer division, which is why the next check
        // allows 0.05 either way.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
        assertEquals(0.5f, OmidSessions.getDeviceVolumeFraction(list.context), 0.05f)
    }

    @Test
    fun adsWaitForCcpaThenGdprConsentAndAreRequestedOnceGiven() {
        // Turning both consent overrides on makes the feed wait for both answers.
        AppPreferences.preferences.edit().putString("pref_key_override_enable_ccpa_consent", "1")
            .putString("pref_key_override_enable_gdpr_consent", "1").commit()
        open(""""ad_type": "native"""")
        scrollTo(5)
        waitUntil { true }
        assertEquals(0, adRequests)
        CcpaConsent.setConsent(true)
        waitUntil { true }
        // CCPA consent alone still sends no request.
        assertEquals(0, adRequests)
        GdprConsent.setConsent(true)
        // The single request follows once GDPR consent is given too.
        waitUntil { adRequests == 1 }
    }

    @Test
    fun anAdLandsBelowTheScreenAfterItsMinimumRowsEvenWhenAnsweredLate() {
        open(""""ad_type": "native", "min_items_before_shown": 4""")
        // The user scrolls far past the first ad's slot before its answer is handled.
        val asked = last + 1
        scrollTo(asked)
        scrollTo(asked + 8)
        waitUntil { scrollTo(last + 1); adRows.isNotEmpty() }
        // The ad is placed past the last visible row, so it scrolls in rather than appearing on
        // screen.
        assertTrue("$adRows vs $last", adRows.single() > last)

        // The next ad, asked for as the first was placed, waits four rows.
        val next = last
        // Waits until the second ads request has gone out and its answer has had time to arrive.
        answered(2)
        scrollTo(next + 3)
        // Three rows on, there is still only one ad.
        assertEquals(1, adRows.size)
        scrollTo(next + 4)
        // At four rows the second ad is placed, again below the screen.
        assertTrue("$adRows vs $last", adRows.size == 2 && adRows[1] > last)
    }

    @Test
    fun anAdExpiredBeforeItsSlotIsDroppedAndReplaced() {
        open(""""ad_type": "native", "min_items_before_shown": 2""")
        val asked = last + 1
        requestAd()
        // Ten minutes on the system clock age the waiting ad before it reaches its slot.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        scrollTo(asked + 2)
        // Dropping the ad logs a dropped status and brings a second request.
        waitUntil { "\"status\":\"dropped\"" in impressions.replace(" ", "") && adRequests == 2 }
        assertEquals(listOf<Int>(), adRows)
    }
}
