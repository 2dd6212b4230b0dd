package flipboard.util

import android.app.Activity
import flipboard.model.FeedItem
import flipboard.toolbox.usage.UsageEvent

object VideoUtil {
    /**
     * Plays the item's video, or its page when it has no video URL, in the app's web view, and logs
     * how playback was started.
     */
    @JvmStatic
    fun playVideo(activity: Activity, sectionId: String, parentSectionId: String?, itemId: String, item: FeedItem,
                  navFrom: String, autoplay: Boolean, fullscreen: Boolean, startMethod: String) {
        LinkOpener.openUrl(activity, item.title ?: "", item.videoUrl ?: item.sourceURL, navFrom)
        UsageEvent("play_video", UsageEvent.EventCategory.item.name).apply {
            data["section_id"] = sectionId
            data["item_id"] = itemId
            data["start_method"] = startMethod
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }.submit()
    }
}
