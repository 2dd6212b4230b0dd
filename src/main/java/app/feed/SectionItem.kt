/*
 * View model for a section link card, reading its image, title and author fields at construction
 * and keeping a selection flag in memory.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidImage
import flipboard.util.TextFormatter

internal class SectionItem( item: SectionLinkItem<FeedItem>, inGroup: Boolean
) : ItemViewModel<SectionLinkItem<FeedItem>>(CardType.Kind.Value.ITEM_SECTION, item, inGroup) {
    val image: ValidImage? = item.image
    /**
     * Titles are topic-formatted only when the feed type is exactly "topic".
     */
    val title = if (item.feedType == "topic") TextFormatter.formatTopicTitle(item.title) else item.title
    val authorName: String? = item.authorDisplayName
    val authorImage: ValidImage? = item.authorImage
    private var selected = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return selected
    }

}
