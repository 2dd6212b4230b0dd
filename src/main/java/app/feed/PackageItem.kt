package app.feed

/**
 * One row of the section feed. The view type picks the card; the flags say whether the row can be
 * followed, tapped and collapsed.
 */
open class PackageItem(
    val viewType: CardType.Kind.Value,
    val isFollowable: Boolean,
    val isTappable: Boolean,
    val isCollapsible: Boolean
)
