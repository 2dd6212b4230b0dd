/*
 * Binds a feed section to a RowListAdapter. The constructor gets or creates a section of type
 * "feed" for remoteId, subscribes the adapter to that section's item list and starts a fetch, so
 * the rows fill in once items arrive. Callers take view and add it to their own layout.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.gui.RowListAdapter
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.SectionFetcher
import flipboard.util.ActivityUtil
import flipboard.util.bindTo

/**
 * The items of the feed the server serves under [remoteId], as rows loaded when shown. A tap opens a
 * section link's section, or an item's page.
 */
class SectionItemList(activity: FlipboardActivity, remoteId: String, navFrom: String) {
    private val section = FlipboardManager.instance.sectionStore.getOrCreateSection(remoteId, "feed", null, null, null, false)
    /**
     * A row's title is the item title, or else the author. Its subtitle is the author, or else the
     * feed type.
     */
    private val adapter = RowListAdapter<FeedItem>({ it.title ?: it.authorDisplayName }, { it.authorDisplayName ?: it.feedType }) { item ->
        val linked = item.remoteid
        // An item with a remoteid but no sourceURL is treated as a link to another section and
        // opens that section's screen. Every other item opens as an item page of this section.
        if (linked != null && item.sourceURL == null) {
            SectionPageLauncher.forSection(FlipboardManager.instance.sectionStore
                .getOrCreateSection(linked, item.feedType, item.title, null, item.image?.originalURL, false)).open(activity, navFrom)
        } else {
            ActivityUtil.openItem(activity, item, section, navFrom)
        }
    }
    val view = adapter.listView(activity)

    init {
        // The subscription is tied to the list view and set up before the fetch starts. Each
        // emission replaces all the rows.
        section.itemListObservable.bindTo(view).subscribe { adapter.items = it }
        SectionFetcher.fetch(section, true)
    }
}
