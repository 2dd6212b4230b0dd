/*
 * Passes isFollowable and a fixed tappable flag up to PackageItem, and keeps a selection flag
 * whose accessors subclasses may override.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.ValidItem

/**
 * A feed row that shows one item. Item rows can be tapped; the last flag says whether the item's
 * source can be followed from the row.
 */
open class ItemViewModel<T : ValidItem<FeedItem>>(
    viewType: CardType.Kind.Value,
    override val item: T,
    override val isInGroup: Boolean,
    isFollowable: Boolean = false
) : PackageItem(viewType, isFollowable, true, false), DefaultViewModel<T>, InGroupable {
    /**
     * Starts unselected; only setSelected changes it.
     */
    private var selected = false

    open fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    open fun isSelected(): Boolean = selected
}
