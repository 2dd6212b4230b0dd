package flipboard.model

/**
 * A titled group of items (a franchise), which may link to a section with more of them.
 */
class FranchiseItem<T>(
    val core: ValidItem<T>,
    val title: String?,
    val sectionLink: ValidSectionLink?,
    val items: List<ValidItem<T>>
) : ValidItem<T>(core)
