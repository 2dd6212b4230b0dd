/*
 * CardType and ItemUtils read the items of a carousel row through getItems.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.ValidItem

/**
 * A row that shows several items side by side; each of them counts as viewed.
 */
interface CarouselItem {
    fun getItems(): List<ValidItem<FeedItem>>
}
