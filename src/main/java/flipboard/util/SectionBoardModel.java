/*
 * Defines the state that one host screen hands to its section boards. The maps are keyed by
 * Section, so lookups rely on Section's equals and hashCode. Implementations own the maps and the
 * two flags that the boards read and update.
 */
package flipboard.util;

import java.util.Map;

import flipboard.gui.section.SectionStateStore;
import flipboard.service.Section;

/**
 * State that the boards of one host screen share: each section's state store, the id logged with
 * item views, the sections' titles and switched flags, and where each feed left off.
 */
public interface SectionBoardModel {
    /**
     * Holds one state store per section, so each board reads and writes only its own.
     */
    Map<Section, SectionStateStore> getSectionStates();

    /** The nav-from id passed with every item-view log of the host screen. */
    String getCarouselId();

    Map<Section, String> getSectionNames();

    /** True once a section was left for another item or section from its board. */
    Map<Section, Boolean> getSectionFlags();

    boolean isLoaded();

    void setLoaded(boolean loaded);

    /** Whether the preselected item has already been opened once. */
    boolean getPreselectedOpened();

    void setPreselectedOpened(boolean opened);

    /** The id of the top item each feed showed last, for restoring its position. */
    Map<Section, String> getSavedPositions();
}
