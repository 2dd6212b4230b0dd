/*
 * Every public helper goes through validItemsOf, so a row type not listed there yields no items
 * and counts as no page.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.ValidItem

/**
 * Reads the items behind feed rows.
 */
object ItemUtils {
    /**
     * The first matching branch wins, so a row that were both a CarouselItem and an ItemViewModel
     * would be read as a carousel.
     */
    private fun validItemsOf(item: PackageItem): List<ValidItem<FeedItem>> = when (item) {
        is CarouselItem -> item.getItems()
        is ItemViewModel<*> -> listOf(item.item)
        is CoverPackageItem -> item.items.map { it.validItem }
        else -> emptyList()
    }

    fun feedItemsOf(items: List<PackageItem>): List<FeedItem> = items.flatMap { validItemsOf(it) }.map { it.legacyItem }

    fun forEachValidItem(item: PackageItem, action: (ValidItem<FeedItem>) -> Unit) {
        validItemsOf(item).forEach(action)
    }

    /**
     * Rows that show content count as pages; headers, dividers, ads and hidden rows do not.
     */
    fun countPages(items: List<PackageItem>): Int = items.count { validItemsOf(it).isNotEmpty() }
}
