/*
 * Static entry points, callable from Java, that turn a user action on an item or section into a
 * screen change, a menu or a server call. Open, like and flip actions also log a UsageEvent.
 * Repository calls are subscribed with an ObserverAdapter, and their results are not used here.
 * Section screens are reached through intents built by SectionActivity or GenericFragmentActivity.
 */
package flipboard.util

import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import app.util.rx.ObserverAdapter
import flipboard.activities.FlipComposeActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.SectionActivity
import flipboard.gui.ActionSheetPresenter
import flipboard.gui.section.SectionNavigation
import flipboard.gui.section.toc.SectionMenu
import flipboard.history.ViewHistoryDatabase
import flipboard.history.ViewHistoryEntity
import flipboard.model.FeedItem
import flipboard.model.VideoUrlItem
import flipboard.model.toVideoItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Opens items, sections and their menus from a screen.
 */
object ActivityUtil {
    /**
     * Opens the item's page in the reader. An opened item is recorded in view history and counts
     * as a detail view for [UserEngagement]. An item without a page opens nothing.
     */
    @JvmStatic
    @JvmOverloads
    fun openItem(activity: FlipboardActivity, item: FeedItem, section: Section, navFrom: String, isSponsoredStoryboard: Boolean = false) {
        // Everything below works on the primary item, while view history records the item that was
        // passed in.
        val primary = item.primaryItem
        // Without a source URL this returns before any logging, engagement count or history entry.
        val url = primary.sourceURL ?: return
        // A playable video plays in the media player, beside the section's following videos.
        if (primary.toVideoItem(false) is VideoUrlItem<*>) VideoUtil.playVideo(activity, section.remoteId, null, primary.id, primary, navFrom, true, true, UsageEvent.PlaybackStartMethodData.item.name)
        else LinkOpener.openUrl(activity, primary.title ?: section.title ?: "", url, navFrom)
        // Sponsored storyboards are logged with a fixed type instead of the item's own type.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.type, if (isSponsoredStoryboard) "sponsored_storyboard" else primary.type)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
        UserEngagement.incrementDetailViews()
        recordViewed(item)
    }

    /** Records an opened item (a post, section link or video) in view history, off the main thread. */
    @JvmStatic
    fun recordViewed(item: FeedItem) {
        // Items that fromFeedItem turns into null are not recorded.
        ViewHistoryEntity.fromFeedItem(item)?.let { entity ->
            FlipboardManager.instance.executeInBackground {
                // The insert runs later on the background executor, so this call returns before
                // the row exists.
                ViewHistoryDatabase.getInstance().viewHistoryDao().insert(entity)
            }
        }
    }

    /** Opens the section's own screen. */
    @JvmStatic
    fun markAndOpen(activity: FlipboardActivity, section: Section, navFrom: String) {
        // Passes only the remote id and navFrom; the Section object itself is not handed to the
        // new screen.
        activity.startActivity(SectionActivity.createIntent(activity, section.remoteId, navFrom))
    }

    @JvmStatic
    fun openSectionById(activity: FlipboardActivity, sectionId: String, navFrom: String) {
        activity.startActivity(SectionActivity.createIntent(activity, sectionId, navFrom))
    }

    /** Opens the feed of the items a profile liked. Without a profile id nothing opens. */
    @JvmStatic
    fun openFavorites(activity: FlipboardActivity, remoteId: String?, navFrom: String) {
        remoteId ?: return
        // For remote id 42 the feed link becomes flipboard/list%2Ffavorites%2F42, with the slashes
        // already percent-encoded.
        SectionNavigation.feedLink("flipboard/list%2Ffavorites%2F$remoteId").openSection(activity, navFrom)
    }

    /** Opens the grid of the section's magazines. */
    @JvmStatic
    fun openMagazines(activity: FlipboardActivity, section: Section, navFrom: String) {
        // The fragment screen gets its kind as a number and the section through the
        // extra_section_id extra, with the section title as its title.
        activity.startActivity(GenericFragmentActivity.createIntent(activity, section.title, 10, navFrom)
                .putExtra("extra_section_id", section.remoteId))
    }

    /** Opens the list of the magazine's contributors. */
    @JvmStatic
    fun showContributors(activity: FlipboardActivity, section: Section, navFrom: String) {
        activity.startActivity(GenericFragmentActivity.createIntent(activity, section.title, 16, navFrom)
                .putExtra("extra_section_id", section.remoteId))
    }

    /** Opens the compose screen for a post into the magazine [remoteId]; [listener] gets its result. */
    @JvmStatic
    fun openFlipCompose(activity: FlipboardActivity, profileSectionLink: Any?, remoteId: String?, requestCode: Int,
                        listener: FlipboardActivity.ActivityResultListener) {
        // Only the magazine id goes into the intent, under "remoteId", and it may be null.
        val intent = Intent(activity, FlipComposeActivity::class.java).putExtra("remoteId", remoteId)
        // The listener receives the result for requestCode when the compose screen finishes.
        activity.startActivityForResultWithListener(intent, requestCode, listener)
    }

    /** The like button: likes the item on the server, or takes the like back. */
    @JvmStatic
    fun openLikes(activity: FlipboardActivity, section: Section, item: FeedItem, itemForLikes: FeedItem, navFrom: String, isSponsoredStoryboard: Boolean) {
        // The new state is the opposite of the item's current one, so a liked item is unliked. The
        // event logs the requested state before the server answers.
        val liked = !itemForLikes.isLiked
        // The answer is not awaited, so the usage event below is logged right away.
        FlipboardManager.instance.repository.like(itemForLikes, liked).subscribe(ObserverAdapter())
        UsageEvent.create(if (liked) UsageEvent.EventAction.toggle_on else UsageEvent.EventAction.toggle_off, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.type, "like")
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
    }

    /** The flip button: a menu of the user's magazines; picking one flips the item into it. */
    @JvmStatic
    fun showItemMenu(activity: FlipboardActivity, anchor: View, section: Section, item: FeedItem, navFrom: String, extra: Any?,
                     contentView: View, colorRes: Int, isSponsoredStoryboard: Boolean) {
        // Delegates to showFlipMenu with no text, so picking a magazine flips the item.
        showFlipMenu(activity, anchor, item, null, navFrom)
    }

    /** A menu of the user's magazines; picking one flips [item], or posts [text], into it. */
    @JvmStatic
    fun showFlipMenu(activity: FlipboardActivity, anchor: View, item: FeedItem?, text: String?, navFrom: String) {
        // Read once: the menu ids are indices into this list, so the click handler has to use this
        // same list and not a fresh read.
        val magazines = FlipboardManager.instance.user.magazines
        val menu = PopupMenu(activity, anchor)
        // Item id and order are the list index; a magazine without a title shows its remote id.
        magazines.forEachIndexed { index, magazine -> menu.menu.add(0, index, index, magazine.title ?: magazine.remoteid) }
        menu.setOnMenuItemClickListener { menuItem ->
            FlipboardManager.instance.repository.flip(magazines[menuItem.itemId].remoteid, text, item, null).subscribe(ObserverAdapter())
            // The event is logged at once, whether or not the flip succeeds.
            UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit()
            true
        }
        menu.show()
    }

    /** Shares the section's title and id as text through the system's share sheet. */
    @JvmStatic
    fun shareSection(activity: FlipboardActivity, section: Section, navFrom: String) {
        // Example: title "News" and id "abc" give the text "News\nabc"; a null title leaves only
        // the id.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, section.title)
                .putExtra(Intent.EXTRA_TEXT, listOfNotNull(section.title, section.remoteId).joinToString("\n"))
                .putExtra("flipboard.extra.navigating.from", navFrom)
        // The chooser offers every app that accepts plain text, with the section title as its
        // heading.
        activity.startActivity(Intent.createChooser(send, section.title))
    }

    /** The section's action sheet: remove from home or hide, and delete. */
    @JvmStatic
    fun showSectionOverflow(activity: FlipboardActivity, section: Section, navFrom: String, colorRes: Int) {
        val presenter = ActionSheetPresenter(activity)
        // SectionMenu fills the presenter before show is called, so the sheet opens with its
        // actions in place.
        SectionMenu.showSectionMenu(presenter, activity, section, UsageEvent.MethodEventData.overflow_menu, navFrom)
        presenter.show()
    }
}
