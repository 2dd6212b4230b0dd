package flipboard.model

/**
 * An article, status or image post.
 */
class PostItem<T>(
    core: ValidItem<T>,
    val title: String?,
    override val authorSectionLink: ValidSectionLink?,
    val images: List<ValidImage>?
) : ValidItem<T>(core), AuthorInterface
