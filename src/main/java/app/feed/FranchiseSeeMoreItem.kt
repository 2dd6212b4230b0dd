/*
 * Package item for a franchise's see-more card that is tappable and collapsible but not
 * followable, and reports itself as disabled and grouped.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.FranchiseItem

internal class FranchiseSeeMoreItem(val franchiseItem: FranchiseItem<FeedItem>) :
    PackageItem(CardType.Kind.Value.SEE_MORE, isFollowable = false, isTappable = true, isCollapsible = true),
    Flagged, InGroupable {
    override val isEnabled: Boolean = false
    override val isInGroup: Boolean = true
}
