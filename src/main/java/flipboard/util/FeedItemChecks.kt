/*
 * Answers attribution questions about an item by looking only at its primary item's fields.
 */
package flipboard.util

import flipboard.model.FeedItem

/**
 * What attribution an item carries.
 */
object FeedItemChecks {
    /**
     * Each check reads primaryItem, so an item is judged by the item it wraps.
     */
    @JvmStatic
    fun hasAuthorAttribution(item: FeedItem): Boolean = item.primaryItem.authorSectionLink != null

    /** An item the service recommends on its own, not one a followed source or magazine brought. */
    @JvmStatic
    fun isSeedItem(item: FeedItem): Boolean = item.primaryItem.feedType == "seed"

    @JvmStatic
    fun hasMagazineAttribution(item: FeedItem): Boolean = item.primaryItem.magazineSectionLink != null
}
