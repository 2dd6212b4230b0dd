/*
 * Opens an item's video in the app's web view screen, along with its section and item ids, and
 * records a play_video usage event.
 */
package flipboard.util

import android.app.Activity
import flipboard.activities.GenericFragmentActivity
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
        // The video URL wins over the source URL. With neither, nothing is started or logged.
        val url = item.videoUrl ?: item.sourceURL ?: return
        // The player's screen lists the section's videos that follow this one.
        activity.startActivity(GenericFragmentActivity.createIntent(activity, item.title ?: "", 27, navFrom).putExtra("extra_url", url)
            .putExtra("extra_section_id", sectionId).putExtra("extra_item_id", itemId))
        // The section id, item id and start method go into the event's data map under plain keys,
        // while nav_from goes through the common field.
        UsageEvent("play_video", UsageEvent.EventCategory.item.name).apply {
            data["section_id"] = sectionId
            data["item_id"] = itemId
            data["start_method"] = startMethod
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }.submit()
    }
}
