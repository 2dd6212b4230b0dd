/*
 * Hands the section to SectionFetcher.fetch with false as its second argument, and does nothing
 * more.
 */
package flipboard.service

/**
 * Called as a list nears its last rows (the video list binds its last rows): loads the section's
 * next page, whose items arrive as load-more events.
 */
object SectionSettings {
    @JvmStatic
    fun openSettings(section: Section) {
        SectionFetcher.fetch(section, false)
    }
}
