/*
 * Builds an OverflowMenu anchored on the overflow button, adds each action only when its
 * conditions hold, and then shows the menu. Actions are added in this order: share, flip, hide,
 * mute.
 */
package flipboard.gui.section

import android.content.Intent
import android.view.View
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.OverflowMenu
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ActivityUtil

/** The overflow menu of an item in a feed: share, flip into a magazine, hide it, mute its author. */
object SectionItemMenu {
    @JvmStatic
    fun show(activity: FlipboardActivity, overflowButton: View, item: FeedItem, section: Section, itemView: View, contentView: View,
             colorRes: Int, allowDeleteFromCollection: Boolean, allowMute: Boolean, allowRemoveFromSection: Boolean,
             showFlip: Boolean, isSponsoredStoryboard: Boolean, onMuted: () -> Unit = {}) {
        val menu = OverflowMenu(activity, overflowButton)
        // Sharing needs a source URL, and the chooser's title is the item's title.
        item.sourceURL?.let { url ->
            menu.addItem(StringRes.label_share) {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                activity.startActivity(Intent.createChooser(send, item.title))
            }
        }
        // Flipping is offered only when showFlip is set, and never for a sponsored storyboard.
        if (showFlip && !isSponsoredStoryboard) {
            menu.addItem(StringRes.label_flip) { ActivityUtil.showFlipMenu(activity, overflowButton, item, null, "item_overflow") }
        }
        // Either permission is enough to show the hide entry.
        if (allowRemoveFromSection || allowDeleteFromCollection) {
            menu.addItem(StringRes.item_menu_hide) {
                section.hideItem(item)
                // The row is hidden at once rather than when the section next reloads.
                itemView.visibility = View.GONE
            }
        }
        val author = item.authorDisplayName
        // Muting needs a display name, because the author is muted by that name.
        if (allowMute && author != null) {
            menu.addItem(StringRes.item_menu_mute_author) {
                // On success, the returned user is set as the current user before onMuted runs.
                FlipboardManager.instance.repository.setMuted(author, true).subscribe({ FlipboardManager.instance.setUser(it); onMuted() }, {})
            }
        }
        menu.show()
    }
}
