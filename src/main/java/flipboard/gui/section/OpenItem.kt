/*
 * Routes a tapped item by kind: section links go through SectionNavigation to their own screen,
 * and all other items go to ActivityUtil.openItem.
 */
package flipboard.gui.section

import android.graphics.Rect
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidItem
import flipboard.service.Section
import flipboard.util.ActivityUtil

/**
 * Opens an item of a section: a section link opens its section, anything else its page in the reader.
 * Either is recorded in view history.
 */
fun openItem(item: ValidItem<*>, section: Section, index: Int, activity: FlipboardActivity, viewOnly: Boolean, rect: Rect?, pageIdentifier: String) {
    // An item whose legacyItem is not a FeedItem is dropped, and nothing opens.
    val feedItem = item.legacyItem as? FeedItem ?: return
    if (item is SectionLinkItem<*>) {
        SectionNavigation.linkedSection(item.sectionLink).openSection(activity, pageIdentifier)
        // In this function, only the section-link branch calls recordViewed.
        ActivityUtil.recordViewed(feedItem)
    } else {
        ActivityUtil.openItem(activity, feedItem, section, pageIdentifier)
    }
}
