/*
 * Drives a feed item's action bar: share, like, flip and overflow buttons plus an optional
 * relative timestamp. bind stores the item, and every click handler reads it, so bind must run
 * before any tap. The like icon follows the item's like state through a commentary observer that
 * is registered while the view is attached. Tint colours come from the accent flag and can be
 * switched later with setUseAccentColor.
 */
package app.feed

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat

import app.res.R
import app.util.createColorFilter
import app.util.getAttrColor
import app.util.getColorCompat
import app.util.getDrawableCompat
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.FlipboardManager
import flipboard.util.SectionItemActions
import flipboard.util.TextFormatter

class ItemActionBar(
    private val itemView: View,
    actionHandler: SectionItemActions,
    private val showTimestamp: Boolean,
    private var useAccentColor: Boolean
) {
    private val shareButton: ImageView = itemView.findViewById(R.id.package_item_action_bar_share)
    private val likeButton: ImageView = itemView.findViewById(R.id.package_item_action_bar_like)
    private val flipButton: ImageView = itemView.findViewById(R.id.package_item_action_bar_flip)
    private val overflowButton: ImageView = itemView.findViewById(R.id.package_item_action_bar_overflow)
    private val timestampView: TextView = itemView.findViewById(R.id.package_item_action_bar_timestamp)
    private val accentColor = itemView.context.getColorCompat(R.color.item_action_accent_fg)

    /**
     * The item whose like state the like button shows. Null hides the like button and makes like
     * taps do nothing.
     */
    private var flipboardLikeItem: FeedItem? = null

    /**
     * force is required here because the field already equals the constructor argument, so the
     * change check alone would skip the initial tinting.
     */
    init {
        setUseAccentColor(useAccentColor, force = true)

        val commentaryObserver = object : FeedItem.CommentaryChangedObserver {
            override fun onCommentaryChanged(item: FeedItem) {
                updateLikeButton(item.isLiked)
            }
        }
        // The observer is tied to the window lifecycle, so a detached bar stops receiving like
        // changes.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                flipboardLikeItem?.addObserver(commentaryObserver)
            }

            override fun onViewDetachedFromWindow(v: View) {
                flipboardLikeItem?.removeObserver(commentaryObserver)
            }
        })

        // feedItem is lateinit, so a tap before the first bind throws.
        shareButton.setOnClickListener {
            actionHandler.openItem(feedItem)
        }
        likeButton.setOnClickListener {
            flipboardLikeItem?.let { item ->
                actionHandler.openItemLikes(feedItem, item)
            }
        }
        flipButton.setOnClickListener {
            actionHandler.openItemMenu(feedItem, itemView)
        }
        overflowButton.setOnClickListener {
            actionHandler.showItemOverflow(feedItem, it, itemView, false, false, false)
        }
    }

    private lateinit var feedItem: FeedItem

    fun bindPackageItem(packageItem: DefaultViewModel<out ValidItem<FeedItem>>) {
        bindItem(packageItem.item)
    }

    /**
     * The timestamp defaults to the item's creation date, but callers may pass another value or
     * null.
     */
    fun bindItem(item: ValidItem<FeedItem>, timestamp: Long? = item.dateCreated) {
        bind(item.legacyItem, timestamp)
    }

    fun bind(item: FeedItem, timestamp: Long? = null) {
        feedItem = item

        shareButton.visibility = if (item.canShareUrl()) View.VISIBLE else View.GONE

        // Likes are hidden entirely while the section list manager is empty.
        val likeItem = if (FlipboardManager.instance.sectionListManager.isEmpty()) {
            null
        } else {
            feedItem.getItemForFlipboardLike()
        }
        flipboardLikeItem = likeItem
        if (likeItem != null) {
            likeButton.visibility = View.VISIBLE
            updateLikeButton(likeItem.isLiked)
        } else {
            likeButton.visibility = View.GONE
        }

        // Flip uses the same canShareUrl check as share, so both buttons appear or hide together.
        flipButton.visibility = if (feedItem.canShareUrl()) View.VISIBLE else View.GONE

        timestampView.visibility = if (showTimestamp) View.VISIBLE else View.GONE
        if (showTimestamp) {
            // A null timestamp falls back to the item's date. A value of 0 or less leaves the text
            // null, so the view shows nothing.
            val itemDate = timestamp ?: item.dateCreated
            timestampView.text = itemDate.takeIf { it > 0 }?.let { TextFormatter.formatRelativeTime(it, itemView.context, false) }
        }
    }

    private fun getActionTint(): Int = if (useAccentColor) accentColor else itemView.context.getAttrColor(R.attr.item_action_fg)

    /**
     * The liked icon keeps its own colours. The unliked icon is mutated before tinting so the
     * colour filter does not alter other users of the same drawable.
     */
    private fun updateLikeButton(liked: Boolean) {
        val likeButtonIcon = if (liked) {
            likeButton.context.getDrawableCompat(R.drawable.ic_item_action_liked)
        } else {
            likeButton.context.getDrawableCompat(R.drawable.ic_item_action_like).mutate().apply {
                colorFilter = createColorFilter(getActionTint())
            }
        }
        likeButton.setImageDrawable(likeButtonIcon)
    }

    /**
     * Unless forced, this is a no-op when the flag is unchanged. It retints the three icon buttons
     * and the timestamp.
     */
    fun setUseAccentColor(useAccent: Boolean, force: Boolean = false) {
        if (force || useAccentColor != useAccent) {
            useAccentColor = useAccent
            ImageViewCompat.setImageTintList(shareButton, ColorStateList.valueOf(getActionTint()))
            ImageViewCompat.setImageTintList(flipButton, ColorStateList.valueOf(getActionTint()))
            ImageViewCompat.setImageTintList(overflowButton, ColorStateList.valueOf(getActionTint()))
            timestampView.setTextColor(if (useAccent) accentColor else itemView.context.getAttrColor(R.attr.list_item_secondary_text))
            // The unliked like icon bakes in the tint, so it must be rebuilt when the accent flag
            // changes.
            flipboardLikeItem?.let {
                updateLikeButton(it.isLiked)
            }
        }
    }
}
