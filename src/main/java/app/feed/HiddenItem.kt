/*
 * Wraps a feed item hidden at a given position, copying its follow, tap, collapse and group flags
 * and keeping the original item; selection starts false.
 */
package app.feed

import app.feed.CardType.Kind.Value as Kind
import flipboard.model.FeedItem
import flipboard.model.ValidItem

class HiddenItem(
    originalItem: ItemViewModel<out ValidItem<FeedItem>>,
    val position: Int,
) : PackageItem(
    Kind.HIDDEN_ITEM,
    isFollowable = originalItem.isFollowable,
    isTappable = originalItem.isTappable,
    isCollapsible = originalItem.isCollapsible
), InGroupable, Selectable {

    override var isSelected = false

    /**
     * The cast drops the out projection so callers get a ValidItem<FeedItem>-typed view model.
     */
    @Suppress("UNCHECKED_CAST")
    val originalItem = originalItem as ItemViewModel<ValidItem<FeedItem>>

    override val isInGroup = originalItem.isInGroup

}
