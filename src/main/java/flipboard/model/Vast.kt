/*
 * Mutable model of a VAST response: ad, creatives, and the linear part with media files, click
 * URLs and tracking events. Every field is nullable with a null default, so a partial response
 * still builds.
 */
package flipboard.model

/**
 * A VAST video ad, reduced to what the app reads: the first ad's creatives and their linear part.
 */
class Vast(var ad: Ad? = null) {
    class Ad(var creatives: List<Creative>? = null)

    class Creative(var linear: Linear? = null)

    class Linear(
        var mediaFiles: List<MediaFile>? = null,
        var videoClicks: VideoClicks? = null,
        var trackingEvents: TrackingEvents? = null
    )

    class VideoClicks(var clickThrough: String? = null, var clickTracking: List<String>? = null)

    class TrackingEvents(var tracking: List<Tracking>? = null)

    /** One tracking URL for an event such as "start" or "complete". */
    class Tracking(var event: String? = null, var url: String? = null)
}
