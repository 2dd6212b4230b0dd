/*
 * Gives Java callers a static form of the toValidItem check.
 */
package flipboard.service

import flipboard.model.FeedItem
import flipboard.model.toValidItem

object FeedItemUtils {
    /** An item the app can show: one that turns into a valid item. */
    @JvmStatic
    fun isValidItem(item: FeedItem): Boolean = item.toValidItem() != null
}
