/*
 * Converts a history item to JSON through its legacy FeedItem and rebuilds the ValidItem when
 * reading it back. The !! calls make unparsable or rejected input throw instead of returning null.
 */
package flipboard.history

import core.json.JsonSerializationWrapper
import core.json.toJson
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.toValidItem

/**
 * System for serializing / deserializing ValidItems for the view history database.
 */
class ViewHistoryItemCodec {
    fun serialize(validItem: ValidItem<FeedItem>): String {
        return "${toJson(validItem.getLegacyItem())}"
    }

    fun deserialize(validItemStr: String): ValidItem<FeedItem> {
        val feedItem = JsonSerializationWrapper.fromJson(validItemStr, FeedItem::class.java)!!
        return feedItem.toValidItem(false)!!
    }
}
