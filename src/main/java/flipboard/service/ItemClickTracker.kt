/*
 * Puts a clicked item into the shared item store under its id, replacing any earlier entry, and
 * logs the click.
 */
package flipboard.service

import flipboard.model.FeedItem

/** Keeps a clicked item in the item store; opening it (ActivityUtil.openItem) counts the detail view. */
object ItemClickTracker {
    @JvmStatic
    fun onItemClicked(section: Section, item: FeedItem) {
        item.id?.let { FlipboardManager.instance.itemStore[it] = item }
        ServiceLogger.log.printf("item %s clicked in %s", item.id, section.remoteId)
    }
}
