package flipboard.model

/**
 * A video that the app plays itself, from videoUrl.
 */
class VideoUrlItem<T>(
    core: ValidItem<T>,
    title: String?,
    override val image: ValidImage,
    authorSectionLink: ValidSectionLink?,
    duration: Int?,
    val videoUrl: String,
    val sourceDomain: String?
) : VideoItem<T>(core, title, image, authorSectionLink, duration)
