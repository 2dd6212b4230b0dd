/*
 * Asks the fetcher to reload each of the current user's sections, one fetch call per section with
 * the flag true.
 */
package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.SectionFetcher

/** Reloads every section the user follows, e.g. after a feed setting changed. */
object FeedSync {
    @JvmStatic
    fun refresh() {
        FlipboardManager.instance.user.sections.forEach { SectionFetcher.fetch(it, true) }
    }
}
