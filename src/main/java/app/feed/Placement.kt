package app.feed

import flipboard.model.FeedItem
import flipboard.model.FollowDiscoveryItem

/**
 * A row the feed inserts on its own, at an index the server suggests, rather than one the
 * section's item stream delivers.
 */
class Placement(val item: FollowDiscoveryItem<FeedItem>)
