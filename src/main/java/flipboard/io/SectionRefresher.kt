/*
 * Hands one section to the fetcher with the flag true, the same call FeedSync makes for each
 * section.
 */
package flipboard.io

import flipboard.service.Section
import flipboard.service.SectionFetcher

/** Reloads one section from the start (a dynamic feed's refresh menu). */
object SectionRefresher {
    @JvmStatic
    fun refresh(section: Section) {
        SectionFetcher.fetch(section, true)
    }
}
