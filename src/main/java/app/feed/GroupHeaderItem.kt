package app.feed

import flipboard.model.FeedItem
import flipboard.model.FranchiseItem

/**
 * Header above a group of items. A placeholder header stands for a group with nothing in it yet.
 */
class GroupHeaderItem(
    val item: FranchiseItem<FeedItem>,
    val title: CharSequence?,
    val subtitle: CharSequence?,
    val isPlaceholder: Boolean
) : PackageItem(CardType.Kind.Value.GROUP_HEADER, false, false, true)
