/*
 * Routes the user actions of one section's item layout to the screens and menus they open, all
 * bound to a single activity, section and content view. Each method forwards to a navigation
 * helper, adding this section and the nav context. feedItem only supplies the sponsored-storyboard
 * flag, which is false when feedItem or that field is null. boardModel, when present, is updated
 * before navigation so the board can track which sections were opened. onClose runs after the mute
 * screen returns or the item menu closes.
 */
package flipboard.util

import android.content.Intent
import android.net.Uri
import android.view.View
import app.res2.ColorRes
import app.res2.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.activities.MuteActivity
import flipboard.gui.OverflowMenu
import flipboard.gui.board.BoardCovers
import flipboard.gui.board.BoardMagazines
import flipboard.gui.board.BoardNavigation
import flipboard.gui.followers.FollowerView
import flipboard.gui.section.SectionCards
import flipboard.gui.section.SectionItemMenu
import flipboard.gui.section.SectionNavigation
import flipboard.io.SectionRefresher
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.FranchiseItem
import flipboard.model.Image
import flipboard.model.SectionLinkItem
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.service.FacebookMessengerProxy
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionSettings
import flipboard.toolbox.usage.UsageEvent

class SectionItemActions(
        private val activity: FlipboardActivity,
        private val  section: Section,
        private val  onSubsectionSelected: ((ValidSectionLink) -> Unit)? = null,
        private val  boardModel: SectionBoardModel?,
        private val  feedItem: FeedItem?,
        private val  contentView: View,
        private val  onClose: (() -> Unit)?,
        private val  navContext: String
) {
    fun openSectionSettings() {
        SectionSettings.openSettings(section)
    }

    fun openItemInLayout(item: FeedItem) {
        ActivityUtil.openItem(activity, item, section, "layout_item", false)
    }

    fun openLayoutBoard() { BoardNavigation.openBoard(activity, section, "layout")  }

    fun openCoverBoard() { ActivityUtil.openSectionById(activity, section.sectionId, "magazine_cover") }

    fun openItemMenu(item: FeedItem, itemView: View) {
        ActivityUtil.showItemMenu(activity, itemView, section, item, navContext, null, contentView, ColorRes.accent, feedItem?.isSponsoredStoryboard == true)
    }

    fun openSectionOverflow(navFrom: String) {
        ActivityUtil.showSectionOverflow(activity, section, navFrom, ColorRes.accent)
    }

    fun onItemClicked(item: ValidItem<FeedItem>, itemView: View) {
        // Both boardModel updates are skipped when there is no board model, and the count is also
        // skipped when this section has no state. Section links raise the count but do not set the
        // flag.
        boardModel?.sectionStates?.get(section)?.also { it.count++ }
        if (item !is SectionLinkItem) {
            boardModel?.sectionFlags?.put(section, true)
        }
        SectionCards.open(item, section, 0, activity = activity, openInPlace = false, view = itemView, navFrom = "layout", isSponsoredStoryboard = feedItem?.isSponsoredStoryboard == true)
    }

    fun openItemLikes(item: FeedItem, itemForLikes: FeedItem) {
        ActivityUtil.openLikes(activity, section, item, itemForLikes, navContext, feedItem?.isSponsoredStoryboard == true)
    }

    /**
     * navFrom falls back to the nav context given at construction.
     */
    fun openLinkSection(link: ValidSectionLink, navFrom: String = navContext) {
        val linkedSection = SectionNavigation.linkedSection(link)
        linkedSection.openSection(activity, navFrom)
    }

    fun openMuteActivity() {
        val intent = Intent(activity, MuteActivity::class.java)
        // The result code and data are ignored: onClose runs whenever the mute screen returns,
        // including on cancel.
        activity.startActivityForResultWithListener(intent, 23423, object : FlipboardActivity.ActivityResultListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                onClose?.invoke()
            }
        })
    }

    fun onMetricClicked(metricType: String) {
        // Metric types not listed here are ignored.
        when (metricType) {
            "favorite" -> {
                ActivityUtil.openFavorites(activity, section.remoteid, "profile")
            }
            "packageCount" -> {
                section.remoteid?.apply {
                    // For remoteid abc this gives flipboard/list%2Fpackage%2Fabc. The %2F
                    // percent-escapes keep list/package/abc inside one path segment, and with no
                    // remoteid the branch is skipped.
                    val filteredFeedUrl = "flipboard/list%2Fpackage%2F$this"
                    SectionNavigation.feedLink(filteredFeedUrl).openSection(activity, "profile")
                }
            }
            "videos" -> {
                section.remoteid?.apply {
                    val filteredFeedUrl = "flipboard/list%2Fvideos%2F$this"
                    SectionNavigation.feedLink(filteredFeedUrl).openSection(activity, "profile")
                }
            }
            "magazineCount" -> {
                ActivityUtil.openMagazines(activity, section, "profile")
            }
            "follower" -> {
                val sheet = BottomSheetDialog(activity)
                // Expects the section to have a remoteid; the follower list is shown in a bottom
                // sheet over the activity.
                sheet.setContentView(FollowerView(activity, section.remoteid!!, section.title).createView())
                sheet.show()
            }
        }
    }

    fun openOptOutLink(groupItem: FranchiseItem<FeedItem>) {
        val title = groupItem.title
        val link = groupItem.legacyItem.optOutSectionLink
        // Shows nothing unless the item has both a title and an opt-out link.
        if (title != null && link != null) {
            BoardCovers.showOptOut(activity, section, groupItem.legacyItem, link, title)
        }
    }

    fun showItemOverflow(item: FeedItem, overflowButton: View, itemView: View, allowMute: Boolean, allowDeleteFromCollection: Boolean, allowRemoveFromSection: Boolean) {
        // Passes allowDeleteFromCollection before allowMute, the reverse of this method's own
        // order. The call is positional, so reordering either list would swap the two permissions.
        SectionItemMenu.show(activity, overflowButton, item, section, itemView, contentView, ColorRes.accent, allowDeleteFromCollection, allowMute, allowRemoveFromSection, true, feedItem?.isSponsoredStoryboard == true) { onClose?.invoke() }
    }

    fun toggleAudio(audioItem: AudioItem<FeedItem>) {
        val player = FlipboardManager.instance.audioPlayer()
        // Tapping the item that is currently playing pauses it; otherwise the item is played in
        // this section's context.
        if (player.isPlaying(audioItem)) {
            player.pause()
        } else {
            player.play(audioItem, section)
        }
    }

    fun showSectionMenu(anchorView: View, navFrom: String) {
        // Checks are ordered: a dynamic feed wins over magazine, topic board and user board, and a
        // section matching none gets no menu.
        if (section.meta.dynamicFeed) {
            val menu = OverflowMenu(activity, anchorView)
            menu.addItem(StringRes.dynamic_feed_menu_item) {
                SectionRefresher.refresh(section)
            }
            menu.show()
        } else if (section.isMagazine) {
            BoardMagazines.openMagazine(activity, section, FlipboardManager.instance.userService().getMagazine(section.meta.magazineTarget), UsageEvent.MethodEventData.overflow_menu, navFrom)
        } else if (section.isTopicBoard) {
            BoardCovers.editTopicBoard(activity, section, UsageEvent.MethodEventData.cover, navFrom)
        } else if (section.isUserBoard) {
            BoardCovers.editUserBoard(activity, section, UsageEvent.MethodEventData.cover, navFrom)
        }
    }

    fun openItem(item: FeedItem) {
        // When the messenger proxy is enabled it takes over item opening, and the activity is not
        // used.
        if (FacebookMessengerProxy.isEnabled) {
            FacebookMessengerProxy.openItem(section, item)
        } else {
            ActivityUtil.openItem(activity, item, section, navContext, isSponsoredStoryboard = feedItem?.isSponsoredStoryboard == true)
        }
    }

    fun markAndOpenSection(navFrom: String) {
        // Sets the board flag before opening, so it is recorded even if navigation leaves this
        // screen.
        boardModel?.sectionFlags?.put(section, true)
        ActivityUtil.markAndOpen(activity, section, navFrom)
    }

    fun onSubsectionClicked(subsection: ValidSectionLink) {
        onSubsectionSelected?.invoke(subsection)
    }

    fun openUrl(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun onShareClicked(navFrom: String) = ActivityUtil.shareSection(activity, section, navFrom)

    /** Flips a link to the section into a magazine picked from a menu over the content. */
    fun onFlipClicked(navFrom: String) =
            ActivityUtil.showFlipMenu(activity, contentView, FeedItem().also {
                // A synthetic item of type section carries the section's identity into the flip
                // menu.
                it.type = "section"
                it.remoteid = section.remoteid
                it.feedType = section.feedType
                it.title = section.title
                // The image is left null when the section has no image URL.
                it.image = section.imageUrl?.let { url -> Image().apply { originalURL = url } }
            }, null, navFrom)

    fun showContributors() = ActivityUtil.showContributors(activity, section, navContext)
}
