/*
 * Entry point for card taps: sponsored storyboards go straight to ActivityUtil.openItem, and every
 * other card goes to openItem together with its on-screen bounds.
 */
package flipboard.gui.section

import android.graphics.Rect
import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.Section
import flipboard.util.ActivityUtil

/** Opens the cards of a section's feed. */
object SectionCards {
    /** Opens a tapped card, from where its [view] sits on screen. */
    fun open(item: ValidItem<FeedItem>, section: Section, index: Int, activity: FlipboardActivity, openInPlace: Boolean,
             view: View, navFrom: String, isSponsoredStoryboard: Boolean) {
        if (isSponsoredStoryboard) {
            // The sponsored case returns early, so no bounds are measured for it.
            ActivityUtil.openItem(activity, item.legacyItem, section, navFrom, true)
            return
        }
        // getGlobalVisibleRect fills the rect with the visible part of the card, in screen
        // coordinates.
        val rect = Rect().also { view.getGlobalVisibleRect(it) }
        openItem(item, section, index, activity, viewOnly = openInPlace, rect = rect, pageIdentifier = navFrom)
    }
}
