/*
 * Defines the rows of the video list: each row class fixes its type at construction, and the view
 * holder for that type binds the row by casting it back to its row class.
 */
package flipboard.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoUrlItem

/**
 * Row kinds of [VideoListAdapter]; the ordinal is the view type.
 */
enum class VideoListItemType {
    CURRENT_VIDEO_INFO,
    HEADER,
    VIDEO_ITEM,
    NO_MORE_VIDEOS
}

/**
 * The type decides which holder binds the row, so a subclass must pass the value that matches it.
 */
abstract class VideoListItem(val type: VideoListItemType)

class CurrentVideoInfoItem(val item: ValidItem<FeedItem>) : VideoListItem(VideoListItemType.CURRENT_VIDEO_INFO)

class HeaderItem(val title: String) : VideoListItem(VideoListItemType.HEADER)

class NoMoreVideosItem : VideoListItem(VideoListItemType.NO_MORE_VIDEOS)

class VideoUrlListItem(val videoItem: VideoUrlItem<FeedItem>) : VideoListItem(VideoListItemType.VIDEO_ITEM)

abstract class VideoListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each holder casts the item to its own row class, so a row of another type throws.
     */
    abstract fun bind(item: VideoListItem)
}
