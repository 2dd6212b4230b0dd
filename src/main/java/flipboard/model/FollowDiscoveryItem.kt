package flipboard.model

/**
 * Sections recommended to follow, shown as one carousel.
 */
class FollowDiscoveryItem<T>(
    val core: ValidItem<T>,
    val items: List<SectionLinkItem<T>>
) : ValidItem<T>(core)
