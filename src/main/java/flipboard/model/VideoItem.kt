package flipboard.model

/**
 * A video item; duration in seconds.
 */
open class VideoItem<T>(
    core: ValidItem<T>,
    val title: String?,
    open val image: ValidImage?,
    override val authorSectionLink: ValidSectionLink?,
    val duration: Int?
) : ValidItem<T>(core), AuthorInterface
