/*
 * Holds the title and description copied from a section cover as a collapsible header item that
 * cannot be followed or tapped.
 */
package app.feed

import app.feed.CardType.Kind.Value as Kind
import flipboard.model.FeedItem
import flipboard.model.SectionCoverItem

class SectionHeaderItem(sectionCoverItem: SectionCoverItem<FeedItem>
) : PackageItem(
        Kind.FEED_HEADER_TODAY,
        isFollowable = false,
        isTappable = false,
        isCollapsible = true
) {

    val title: String?
    val description: String?

    init {
        title = sectionCoverItem.title
        description = sectionCoverItem.description
    }
}
