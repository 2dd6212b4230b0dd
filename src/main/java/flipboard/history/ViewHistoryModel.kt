/*
 * Holds the mutable state that a section board reads and writes for the view-history page. This is
 * a loaded flag, per-section state stores, names and boolean flags keyed by Section, and a fixed
 * carousel id. The getters return the live maps themselves, so changes made by callers are shared.
 */
package flipboard.history

import flipboard.activities.PageActivity
import flipboard.gui.section.SectionStateStore
import flipboard.service.Section
import flipboard.util.SectionBoardModel

class ViewHistoryModel : PageActivity(), SectionBoardModel {
    private var loaded: Boolean = false
    private val sectionStates = mutableMapOf<Section, SectionStateStore>()
    private var carouselId = "home_carousel"
    private var sectionNames = mutableMapOf<Section, String>()
    private var sectionFlags = mutableMapOf<Section, Boolean>()

    override fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun getSectionStates(): MutableMap<Section, SectionStateStore> {
        return sectionStates
    }

    override fun getCarouselId(): String {
        return carouselId
    }

    override fun getSectionNames(): MutableMap<Section, String> {
        return sectionNames
    }

    override fun getSectionFlags(): MutableMap<Section, Boolean> {
        return sectionFlags
    }
}
