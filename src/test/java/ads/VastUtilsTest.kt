/*
 * Checks the Vast helper functions against one parsed ad with two linear creatives, and against
 * null or empty input.
 */
package ads

import core.json.JsonSerializationWrapper
import flipboard.model.Vast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VastUtilsTest {
    @Test
    fun helpersAnswerFromTheFirstLinearCreativeOfAnAdsVast() {
        // The second creative has its own click-through, which must not appear in the results,
        // because the helpers read only the first linear creative.
        val vast = JsonSerializationWrapper.fromJson("""{"ad": {"creatives": [{"linear": {
            "mediaFiles": [{"type": "video/webm", "width": 1920, "url": "webm"}, {"type": "video/mp4", "width": 640, "url": "small"},
              {"type": "video/mp4", "width": 1280, "url": "large"}, {"type": "video/mp4", "width": 1280, "url": "tie"}, {"width": 4000, "url": "untyped"}],
            "videoClicks": {"clickThrough": "http://ad/click", "clickTracking": ["http://ad/track"]},
            "trackingEvents": {"tracking": [{"event": "start", "url": "http://ad/start"}]}}},
            {"linear": {"videoClicks": {"clickThrough": "http://ad/second"}}}]}}""", Vast::class.java)
        assertEquals("http://ad/click", vast.clickThroughUrl())
        assertEquals(listOf("http://ad/track"), vast.clickTrackingUrls())
        assertEquals("http://ad/start", vast.trackingEvents()?.single()?.url)
        // The widest MP4, the earlier of a tie; other and unknown types are skipped.
        assertEquals("large", vast.linearMediaFiles().pickLargestMp4()?.url)

        // A null Vast, an ad with no creatives and a list without any MP4 all give null rather
        // than throwing.
        assertNull((null as Vast?).clickThroughUrl())
        assertNull(Vast(Vast.Ad()).linearMediaFiles().pickLargestMp4())
        assertNull(listOf(flipboard.model.MediaFile("video/webm", 100, "webm")).pickLargestMp4())
    }
}
