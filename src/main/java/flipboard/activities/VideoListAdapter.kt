/*
 * Keeps a flat list of typed rows and maps each row's type ordinal to a view holder. setItems
 * rebuilds the list as current video info (when the item converts), then a header, then either the
 * videos or one no-more-videos row. addItem appends a single video in place.
 */
package flipboard.activities

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoUrlItem
import flipboard.model.toVideoItem
import flipboard.util.SectionItemActions
import java.util.ArrayList

/**
 * An adapter for displaying a list of [FeedItem] as videos.
 */
class VideoListAdapter(
    private val actionHandler: SectionItemActions,
    private val onClickVideo: (ValidItem<FeedItem>) -> Unit,
) : RecyclerView.Adapter<VideoListViewHolder>() {
    private val items = ArrayList<VideoListItem>()

    fun setItems(currentItem: FeedItem?, videoItems: List<VideoUrlItem<FeedItem>>, headerTitle: String) {
        items.clear()

        currentItem?.toVideoItem(false)?.let { items.add(CurrentVideoInfoItem(it)) }

        items.add(HeaderItem(headerTitle))

        if (videoItems.isEmpty()) {
            items.add(NoMoreVideosItem())
        } else {
            videoItems.forEach {
                items.add(VideoUrlListItem(it))
            }
        }

        notifyDataSetChanged()
    }

    fun addItem(item: VideoUrlItem<FeedItem>) {
        // A first video replaces the no-more-videos row.
        if (items.lastOrNull() is NoMoreVideosItem) {
            items.removeAt(items.lastIndex)
            // After the removal, items.size equals the index the removed row had.
            notifyItemRemoved(items.size)
        }
        items += VideoUrlListItem(item)
        notifyItemInserted(items.lastIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListViewHolder {
        // getItemViewType returns the type's ordinal, so values()[viewType] recovers the same
        // type.
        return when (VideoListItemType.values()[viewType]) {
            VideoListItemType.CURRENT_VIDEO_INFO -> CurrentVideoInfoViewHolder(parent, actionHandler)
            VideoListItemType.HEADER -> HeaderViewHolder(parent)
            VideoListItemType.VIDEO_ITEM -> VideoItemViewHolder(parent, onClickVideo)
            VideoListItemType.NO_MORE_VIDEOS -> NoMoreVideosViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: VideoListViewHolder, position: Int) {
        holder.bind(items[position])

        // Fires when the bound row is within five of the last index. For example, with 10 rows any
        // position from 4 on calls openSectionSettings, and it does so again on each such bind.
        if (position + 5 >= (items.size - 1)) {
            actionHandler.openSectionSettings()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }
}
