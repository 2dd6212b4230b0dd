/*
 * Wraps a follow-discovery item as a row; CardType builds it from stream items and placements, and
 * its linksTo scans items.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.FollowDiscoveryItem

/**
 * Both trailing flags are fixed to false, unlike SectionItem, which takes inGroup from the caller.
 */
class FollowDiscoveryCarouselItem(item: FollowDiscoveryItem<FeedItem>) : ItemViewModel<FollowDiscoveryItem<FeedItem>>(CardType.Kind.Value.FOLLOW_DISCOVERY, item, false, false) {
    val items = item.items
}
