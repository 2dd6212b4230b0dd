/*
 * Writes one service log line per load; a top-section load of more items reads like "feed abc
 * (rss, top) loaded 12 items in 340 ms (more)".
 */
package flipboard.service

/** Reports a feed load (how many items, how long) to the service log. */
object FeedEventReporter {
    class Info(@JvmField val itemCount: Int, @JvmField val durationMs: Long, @JvmField val loadMore: Boolean)

    fun report(feedType: String?, remoteId: String, info: Info, isTopSection: Boolean) {
        ServiceLogger.log.printf("feed %s (%s%s) loaded %s items in %s ms%s", remoteId, feedType,
            if (isTopSection) ", top" else "", info.itemCount, info.durationMs, if (info.loadMore) " (more)" else "")
    }
}
