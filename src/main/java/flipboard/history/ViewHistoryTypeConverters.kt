/*
 * Lets Room store a valid item in one string column. Both converters hand the value straight to
 * one shared codec, which serializes and parses it.
 */
package flipboard.history

import androidx.room.TypeConverter
import flipboard.model.FeedItem
import flipboard.model.ValidItem

/**
 * Room's converters for the valid_item column, named by ViewHistoryDatabase; the codec does the work.
 */
class ViewHistoryTypeConverters {
    private val codec = ViewHistoryItemCodec()

    @TypeConverter
    fun fromValidItem(validItem: ValidItem<FeedItem>): String = codec.serialize(validItem)

    @TypeConverter
    fun toValidItem(validItemStr: String): ValidItem<FeedItem> = codec.deserialize(validItemStr)
}
