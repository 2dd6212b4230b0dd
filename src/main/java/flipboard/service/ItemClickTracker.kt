package flipboard.service

import flipboard.model.FeedItem
import flipboard.util.UserEngagement

/** Counts an opened item as a detail view and keeps it in the item store. */
object ItemClickTracker {
    @JvmStatic
    fun onItemClicked(section: Section, item: FeedItem) {
        item.id?.let { FlipboardManager.instance.itemStore[it] = item }
        UserEngagement.incrementDetailViews()
        ServiceLogger.log.printf("item %s clicked in %s", item.id, section.remoteId)
    }
}
