/*
 * Starts a section load. It checks the section's loading flag and page key, marks the start, asks
 * the repository for the page, and hands the answer or error back to the section on the main
 * thread. SectionLoader and refreshSection invert a load-more flag into fetch's refresh flag.
 */
package flipboard.service

/**
 * Loads a section's items from the content server, a page at a time. A load from the start
 * replaces the items; a load-more appends the next page. One load runs per section at a time.
 */
object SectionFetcher {
    /** [refresh] true loads from the start, false the next page. */
    @JvmStatic
    fun fetch(section: Section, refresh: Boolean): Boolean {
        val loadMore = !refresh
        // Returns false without posting any event while a load runs, or when a load-more has no
        // next page key.
        if (section.loading || (loadMore && section.nextPageKey == null)) return false
        val startedAt = System.currentTimeMillis()
        section.onLoadStarted(loadMore)
        FlipboardManager.instance.repository.section(section.remoteId, if (loadMore) section.nextPageKey else null)
            .subscribe({ page -> section.onLoaded(page.section, page.items, page.pageKey, loadMore, startedAt) },
                { error -> section.onLoadFailed(error, loadMore) })
        return true
    }
}

/** Loads a section from the start, or its next page when [loadMore] is true. */
object SectionLoader {
    @JvmStatic
    fun load(section: Section, loadMore: Boolean): Boolean = SectionFetcher.fetch(section, !loadMore)
}

/** Starts a load of the section (the next page when [loadMore]); false when none started. */
fun refreshSection(section: Section, loadMore: Boolean): Boolean = SectionFetcher.fetch(section, !loadMore)
