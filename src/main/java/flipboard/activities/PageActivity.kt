/*
 * Keeps per-section board state for one hosted page in plain maps and flags, which the board model
 * interface hands out by reference, so callers change the maps directly. The host gets it through
 * the view model provider, so the state outlives a single activity instance across configuration
 * changes.
 */
package flipboard.activities

import flipboard.gui.section.SectionStateStore
import flipboard.service.Section
import flipboard.util.SectionBoardModel

/**
 * View model of a single page hosted by its own activity: the board state of the sections it
 * shows.
 */
open class PageActivity : ActivityViewModel(), SectionBoardModel {
    private val sectionStates = mutableMapOf<Section, SectionStateStore>()
    private val sectionNames = mutableMapOf<Section, String>()
    private val sectionFlags = mutableMapOf<Section, Boolean>()
    private val savedPositions = mutableMapOf<Section, String>()
    private var loaded = false
    private var preselectedOpened = false
    /**
     * Stays "section" until the host calls setCarouselId.
     */
    private var carouselId = "section"

    /**
     * Returns the live map, not a copy, so entries that callers put in it stay in this model.
     */
    override fun getSectionStates(): MutableMap<Section, SectionStateStore> = sectionStates
    override fun getCarouselId(): String = carouselId
    /** The nav-from id logged with item views; the host sets it. */
    fun setCarouselId(id: String) {
        carouselId = id
    }
    override fun getSectionNames(): MutableMap<Section, String> = sectionNames
    override fun getSectionFlags(): MutableMap<Section, Boolean> = sectionFlags
    override fun isLoaded(): Boolean = loaded
    override fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }
    override fun getPreselectedOpened(): Boolean = preselectedOpened
    override fun setPreselectedOpened(opened: Boolean) {
        preselectedOpened = opened
    }
    override fun getSavedPositions(): MutableMap<Section, String> = savedPositions
}
