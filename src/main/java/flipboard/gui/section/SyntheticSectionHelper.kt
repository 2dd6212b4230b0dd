/*
 * Gets or creates a section in the shared section store, with type "synthetic" and the given
 * title.
 */
package flipboard.gui.section

import flipboard.service.FlipboardManager
import flipboard.service.Section

/** Sections the app makes itself, such as view history, known by id like the server's. */
object SyntheticSectionHelper {
    /**
     * SectionListPresenter leaves sections of type "synthetic" out of its all-sections list.
     */
    @JvmStatic
    fun createSyntheticSection(remoteId: String, title: String): Section =
        FlipboardManager.instance.sectionStore.getOrCreateSection(remoteId, "synthetic", title, null, null, false)
}
