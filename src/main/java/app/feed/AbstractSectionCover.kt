/*
 * Base for feed package items built from a section cover, reading its image, title, description
 * and author fields once at construction.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.model.SectionCoverItem
import flipboard.model.ValidImage
import flipboard.model.ValidSectionLink
import flipboard.util.TextFormatter

internal abstract class AbstractSectionCover(viewType:CardType.Kind.Value, val coverItem: SectionCoverItem<FeedItem>) : PackageItem(viewType, false, false, false), ItemBindable {
    val image: ValidImage? = coverItem.image
    /**
     * The first non-null value wins: the cover's attribution, then the image's attribution, then
     * the domain of the image's original URL.
     */
    val attribution: String? = coverItem.imageAttribution ?: coverItem.image?.attribution
    ?: coverItem.image?.originalURL?.let { TextFormatter.getDomain(it) }
    val title: String? = coverItem.title
    val description: String? = coverItem.description
    val authorLink: ValidSectionLink? = coverItem.authorSectionLink
    val authorImage: ValidImage? = coverItem.authorImage
}
