/*
 * Binds one row of the video list: thumbnail, title, publisher name and avatar, duration and
 * relative creation time. A tap on the row reports the item that was last bound.
 */
package flipboard.activities

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res2.IdRes
import app.res2.LayoutRes
import app.util.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoUrlItem
import flipboard.util.ImageLoader
import flipboard.util.TextFormatter

/**
 * A video item view in [VideoListAdapter].
 */
class VideoItemViewHolder(
    parent: ViewGroup,
    private val onClickVideo: (ValidItem<FeedItem>) -> Unit
) : VideoListViewHolder(
    LayoutInflater.from(parent.context).inflate(LayoutRes.media_player_item_video, parent, false)
) {
    private val mediaView: FLMediaView = itemView.findViewById(IdRes.media_player_item_video_media)
    private val titleView: TextView = itemView.findViewById(IdRes.media_player_item_video_title)
    private val durationView: TextView = itemView.findViewById(IdRes.media_player_item_playback_duration)
    private val publisherNameView: TextView = itemView.findViewById(IdRes.media_player_item_video_publisher_name)
    private val publisherAvatarView: FLMediaView = itemView.findViewById(IdRes.media_player_item_video_publisher_avatar)
    private val timestampView: TextView = itemView.findViewById(IdRes.media_player_item_video_timestamp)

    /**
     * Set only by bind; a click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoItem: VideoUrlItem<FeedItem>

    init {
        itemView.setOnClickListener {
            onClickVideo(videoItem)
        }
    }

    override fun bind(item: VideoListItem) {
        // Expects only VideoUrlListItem rows; any other row type would throw ClassCastException
        // here.
        videoItem = (item as VideoUrlListItem).videoItem

        val context = itemView.context

        ImageLoader.with(context)
            .load(videoItem.image)
            .into(mediaView)

        titleView.text = videoItem.title
        publisherNameView.text = videoItem.authorSectionLink?.title
        // formatElapsedTime reads the duration as seconds, so 125 shows as 02:05. With no
        // duration, null is passed to setTextOrHide.
        durationView.setTextOrHide(videoItem.duration?.toLong()?.let {
            DateUtils.formatElapsedTime(it)
        })

        // Both branches set visibility, so a recycled holder that hid the avatar for one item
        // shows it again for the next.
        if (videoItem.authorSectionLink?.image != null) {
            publisherAvatarView.visibility = View.VISIBLE

            ImageLoader.with(itemView.context)
                .circleCrop()
                .load(videoItem.authorSectionLink?.image)
                .into(publisherAvatarView)
        } else {
            publisherAvatarView.visibility = View.GONE
        }

        timestampView.setTextOrHide(videoItem.dateCreated?.let {
            TextFormatter.formatRelativeTime(it, itemView.context, false)
        })
    }
}
