/*
 * Builds the contents grid from the current user's sections. refresh drops hidden sections and,
 * while the filter is on, sections whose title lacks the filter text. It copies the rest into
 * plain tile models for the section view. The constructor subscribes to the user's event bus,
 * bound to the grid's view with bindTo, so that every user event rebuilds the tiles. It then fills
 * the grid once itself.
 */
package flipboard.gui.toc

import flipboard.gui.section.SectionPageLauncher
import flipboard.gui.section.toc.TocSectionView
import flipboard.activities.FlipboardActivity
import flipboard.model.Image
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.util.bindTo

/**
 * The user's sections as a grid of tiles, in their own order or by title, narrowed by the filter text
 * while the filter is on, kept up to date as the user's sections change. A tap opens a section.
 */
class TileGrid(private val activity: FlipboardActivity, private val state: State) {
    interface State {
        var filterActive: Boolean
        var filterType: Filter
        var filterText: CharSequence
        var sortOrder: SortOrder
    }

    enum class Filter { ALL }

    enum class SortOrder { USER_DEFINED }

    /**
     * A tile carries only a remote id, so the tap looks the section up again in the user's
     * sections. A tile whose section is gone opens nothing.
     */
    private val sectionView = TocSectionView(activity) { tocSection ->
        FlipboardManager.instance.user.getSection(tocSection.remoteid)?.let { SectionPageLauncher.forSection(it).open(activity, "toc") }
    }
    val view = sectionView.recyclerView

    init {
        FlipboardManager.instance.user.eventBus.events().bindTo(view).subscribe { refresh() }
        refresh()
    }

    fun refresh() {
        val text = state.filterText.toString()
        val sections = FlipboardManager.instance.user.sections
            .filter { !it.isHidden && (!state.filterActive || (it.title ?: "").contains(text, ignoreCase = true)) }
        sectionView.setSections(sections.map { section ->
            TocSection().apply {
                remoteid = section.remoteId
                feedType = section.feedType
                title = section.title
                // The image model gets only its URL; a section without a URL gets no image.
                image = section.imageUrl?.let { url -> Image().apply { originalURL = url } }
            }
        })
    }

    fun scrollToTop() = sectionView.scrollToTop()
}
