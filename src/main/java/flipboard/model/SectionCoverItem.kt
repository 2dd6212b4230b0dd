package flipboard.model

/**
 * The cover of a section, shown as its feed's header.
 */
class SectionCoverItem<T>(
    core: ValidItem<T>,
    val sectionId: String,
    val title: String?,
    val description: String?,
    val image: ValidImage?,
    val imageAttribution: String?,
    override val authorSectionLink: ValidSectionLink?,
    val authorImage: ValidImage?
) : ValidItem<T>(core), AuthorInterface
