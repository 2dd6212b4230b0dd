package app.feed

import flipboard.model.FeedItem
import flipboard.model.SectionCoverItem

/**
 * Feed header item for a magazine cover.
 */
internal class MagazineCoverHeaderItem(coverItem: SectionCoverItem<FeedItem>, val isMagazine: Boolean) : AbstractSectionCover(
    CardType.Kind.Value.FEED_HEADER_MAGAZINE, coverItem)
