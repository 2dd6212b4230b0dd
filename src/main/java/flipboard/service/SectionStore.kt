/*
 * Maps each remote id to one Section, kept in insertion order and created on first request; every
 * method locks the store, so all threads share one map.
 */
package flipboard.service

/** Every section the app knows, one object per remote id. */
class SectionStore {
    private val sections = LinkedHashMap<String, Section>()

    @Synchronized
    fun getSectionByRemoteid(remoteId: String?): Section? = remoteId?.let { sections[it] }

    /** The known section under this id, or a new one; [follow] also adds it to the user's sections. */
    @Synchronized
    fun getOrCreateSection(remoteId: String, feedType: String?, title: String?, service: String?, imageUrl: String?, follow: Boolean): Section {
        // A known id keeps its first Section, and the other arguments then go unused.
        val section = sections.getOrPut(remoteId) { Section(remoteId, feedType, title, service, imageUrl) }
        if (follow) FlipboardManager.instance.user.follow(section)
        return section
    }

    @Synchronized
    fun isEmpty(): Boolean = sections.isEmpty()

    @Synchronized
    fun all(): List<Section> = sections.values.toList()
}
