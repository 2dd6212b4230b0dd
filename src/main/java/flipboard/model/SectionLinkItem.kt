package flipboard.model

/**
 * An item that opens a section: a magazine, topic, profile or bundle.
 */
class SectionLinkItem<T>(
    core: ValidItem<T>,
    val sectionLink: ValidSectionLink,
    val title: String,
    val feedType: String?,
    val image: ValidImage,
    override val authorSectionLink: ValidSectionLink?,
    val authorDisplayName: String?,
    val authorImage: ValidImage?
) : ValidItem<T>(core), AuthorInterface
