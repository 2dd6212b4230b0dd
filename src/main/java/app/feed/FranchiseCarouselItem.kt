/*
 * Holds the carousel's feed items exactly as given and reads its title and text once, at
 * construction, so the getters return those snapshots.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.FranchiseItem
import flipboard.model.ValidItem

/**
 * Carousel package item for a franchise; its title and text come from the franchise's customizations.
 */
internal class FranchiseCarouselItem(
        franchiseItem: FranchiseItem<FeedItem>,
        private val items: List<ValidItem<FeedItem>>) :
        PackageItem(CardType.Kind.Value.FRANCHISE_CAROUSEL, false, true, true), CarouselItem {
    private val title: String?
    private val text: String?

    init {
        val customizer = franchiseItem.core.legacyItem.customizer
        // Either value is null when the customizer or its customizations are null.
        title = customizer?.customizations?.title
        text = franchiseItem.core.legacyItem.customizer?.customizations?.text
    }

    override fun getItems(): List<ValidItem<FeedItem>> = items
    fun getText(): String? = text
    fun getTitle(): String? = title
}
