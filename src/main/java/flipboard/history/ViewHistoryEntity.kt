/*
 * Row type for view_history: the item id as primary key, the view time in seconds and the item
 * itself, stored through the database's type converters. fromFeedItem turns a FeedItem into a row
 * stamped with the current time, keeping only post, section link and video url items. The diff
 * callback lets paged adapters compare rows, and equality covers all three fields.
 */
package flipboard.history

import androidx.recyclerview.widget.DiffUtil
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidItem
import flipboard.model.VideoUrlItem
import flipboard.model.toValidItem

/**
 * Entity to save information about an item that the user has viewed at some point.
 */
@Entity(tableName = "view_history", indices = [Index(value = ["time_viewed"], name = "date_index")])
class ViewHistoryEntity(
        @PrimaryKey
        @ColumnInfo(name = "id")
        val entityId: String,
        @ColumnInfo(name = "time_viewed")
        val timeViewedSeconds: Long,
        @ColumnInfo(name = "valid_item")
        val validItem: ValidItem<FeedItem>
) {


    companion object {
        /**
         * areItemsTheSame uses reference identity, so two loaded copies of the same row count as
         * different items, while areContentsTheSame uses equals.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ViewHistoryEntity>() {
            override fun areContentsTheSame(oldItem: ViewHistoryEntity, newItem: ViewHistoryEntity): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: ViewHistoryEntity, newItem: ViewHistoryEntity): Boolean {
                return oldItem === newItem
            }
        }
        val diffCallback: DiffUtil.ItemCallback<ViewHistoryEntity> = DIFF_CALLBACK

        fun fromFeedItem(feedItem: FeedItem): ViewHistoryEntity? {
            // A null result, or any valid item type other than the three listed, falls to else and
            // makes the function return null, so the caller has nothing to save.
            return feedItem.toValidItem(false)
                    .let {
                        when (it) {
                            is PostItem, is SectionLinkItem, is VideoUrlItem -> it
                            else -> null
                        }
                    }
                    ?.let {
                        // Milliseconds are divided down to whole seconds, so 5,999 ms is stored as
                        // 5.
                        ViewHistoryEntity(it.id, System.currentTimeMillis() / 1000, it)
                    }
        }
    }

    /**
     * Compares all three fields, so two views of the same id at different seconds are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is ViewHistoryEntity) {
            return entityId == other.entityId
                    && timeViewedSeconds == other.timeViewedSeconds
                    && validItem == other.validItem
        }
        return false
    }

    /**
     * Combines the same fields as equals with a multiplier of 31, so entities that are equal get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = entityId.hashCode()
        result = result * 31 + timeViewedSeconds.hashCode()
        result = result * 31 + validItem.hashCode()
        return result
    }

    override fun toString(): String {
        return "ViewHistoryEntity(id=$entityId, timeViewedSeconds=$timeViewedSeconds, validItem=$validItem)"
    }


}
