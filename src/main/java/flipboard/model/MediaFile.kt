package flipboard.model

/**
 * One encoding of a VAST video: its MIME type ("video/mp4"), width in pixels and URL.
 */
class MediaFile(var type: String? = null, var width: Int = 0, var url: String? = null)
