/*
 * Collects the links of the people credited for an item shown in a section.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.Section

object ItemDisplayUtil {
    /** Who made the item in this section: the section's owner, then the item's author, each once. */
    @JvmStatic
    fun getContributors(section: Section, item: FeedItem): List<FeedSectionLink> =
        listOfNotNull(section.owner?.profileSectionLink, item.authorSectionLink).distinctBy { it.remoteid ?: it.title }
}
