/*
 * Every value is computed once, at construction, from the wrapped item; the section cover card
 * reads these fields instead of the item itself.
 */
package app.feed

import android.text.format.DateUtils
import flipboard.model.AudioItem
import flipboard.model.AuthorInterface
import flipboard.model.FeedItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.model.VideoItem
import flipboard.model.VideoUrlItem
import flipboard.model.toValidImage

/**
 * One story of a section cover, with what its slot shows.
 */
class CoverItem(val validItem: ValidItem<FeedItem>) {
    private val feedItem: FeedItem = validItem.legacyItem
    val sectionLink: ValidSectionLink? = (validItem as? AuthorInterface)?.authorSectionLink
    val image: ValidImage? = feedItem.image?.toValidImage()
    val authorImage: ValidImage? = feedItem.authorImage?.toValidImage()
    val isVideo: Boolean = validItem is VideoItem<*> || validItem is VideoUrlItem<*> || validItem is AudioItem<*>
    val isStoryboard: Boolean = feedItem.isStoryBoard()
    /**
     * Only the exact string "high" earns the badge.
     */
    val hasPublisherBadge: Boolean = feedItem.contentQuality == "high"
    /**
     * Seconds formatted by DateUtils, so 125 becomes 02:05; anything but a VideoItem, audio
     * included, gets null.
     */
    val playbackDuration: String? = (validItem as? VideoItem<*>)?.duration?.let { DateUtils.formatElapsedTime(it.toLong()) }
    val title: String? = feedItem.title
    /**
     * Falls back to the author's section link title when the item names no author.
     */
    val publisherName: CharSequence? = feedItem.authorDisplayName ?: sectionLink?.title
}
