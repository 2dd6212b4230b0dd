/*
 * Turns a feed item into a section link, taking each field from the item first and from the item's
 * section otherwise.
 */
package flipboard.util

import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.model.toValidImage

object SectionLinkUtil {
    /** The section a section-link item points at; null without a remote id. */
    @JvmStatic
    fun sectionLinkFor(item: FeedItem): ValidSectionLink? {
        // An item without a remoteid whose section has one still gets a link. With neither, the
        // method returns null before any other field is read.
        val remoteId = item.remoteid ?: item.section?.remoteid ?: return null
        return ValidSectionLink(remoteId, item.feedType ?: item.section?.feedType, item.title ?: item.section?.title,
                (item.image ?: item.section?.tileImage)?.toValidImage())
    }
}
