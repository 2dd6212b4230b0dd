/*
 * Collects feed items and the children of group items into an id-keyed map in feed order,
 * optionally keeping only ids the item store already holds.
 */
package flipboard.service

import flipboard.model.FeedItem

/** Builds the id-to-item map the item store keeps for items a feed showed. */
object ItemCache {
    /**
     * Maps each item (and each child of a group) with an id to itself. With [savedOnly], only items
     * the store already holds are taken, to refresh them.
     */
    fun buildItemMap(items: List<FeedItem>, savedOnly: Boolean, section: String): Map<String, FeedItem> {
        val store = FlipboardManager.instance.itemStore
        val map = LinkedHashMap<String, FeedItem>()
        fun add(item: FeedItem) {
            val id = item.id ?: return
            // Items without an id are skipped. A repeated id keeps its first position in the
            // LinkedHashMap but takes the later item.
            if (!savedOnly || store.containsKey(id)) map[id] = item
        }
        items.forEach { item ->
            add(item)
            item.items?.forEach { add(it) }
        }
        ServiceLogger.log.printf("cached %s items of %s", map.size, section)
        return map
    }
}
