/*
 * Null-safe extensions that read click, tracking and media data only from the first creative's
 * linear part of a VAST object, returning null when any step is missing. A separate helper picks
 * the widest MP4 media file.
 */
package ads

import flipboard.model.MediaFile
import flipboard.model.Vast

fun Vast?.clickThroughUrl() = this?.ad?.creatives?.firstOrNull()?.linear?.videoClicks?.clickThrough
fun Vast?.clickTrackingUrls() = this?.ad?.creatives?.firstOrNull()?.linear?.videoClicks?.clickTracking
fun Vast?.linearMediaFiles() = this?.ad?.creatives?.firstOrNull()?.linear?.mediaFiles
fun Vast?.trackingEvents() = this?.ad?.creatives?.firstOrNull()?.linear?.trackingEvents?.tracking

fun List<MediaFile>?.pickLargestMp4() : MediaFile? {
    if (this == null) {
        return null
    }
    val onlyMp4 = this.filter { it.type?.contains("mp4") ?:false }

    var largest = onlyMp4.firstOrNull()
    for (mediaFile in onlyMp4) {
        // The comparison is strict, so ties keep the earlier file: widths 640, 1280, 1280 pick the
        // first 1280, and a list with no MP4 returns null.
        if (largest?.width ?: 0 < mediaFile.width) {
            largest = mediaFile
        }
    }
    return largest
}
