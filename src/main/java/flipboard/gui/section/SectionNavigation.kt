/*
 * Turns a section link, or a bare feed id, into a LinkedSection: a Section from the section
 * store's getOrCreateSection, plus a method that opens its screen through SectionPageLauncher.
 * feedLink passes type "feed" and no title, the same arguments SectionItemList uses.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** Sections reached from links, ready to open. */
object SectionNavigation {
    class LinkedSection(val section: Section) {
        fun openSection(activity: FlipboardActivity, navFrom: String) = SectionPageLauncher.forSection(section).open(activity, navFrom)
    }

    /**
     * The feed type, title and image URL come from the link. A link without an image passes a null
     * URL.
     */
    @JvmStatic
    fun linkedSection(link: ValidSectionLink) = LinkedSection(
        FlipboardManager.instance.sectionStore.getOrCreateSection(link.remoteId, link.feedType, link.title, null, link.image?.originalURL, false))

    /** A feed the server serves under [remoteId], such as a profile's filtered list. */
    @JvmStatic
    fun feedLink(remoteId: String) = LinkedSection(
        FlipboardManager.instance.sectionStore.getOrCreateSection(remoteId, "feed", null, null, null, false))
}
