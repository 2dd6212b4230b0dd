package flipboard.gui.section.toc

import flipboard.model.TocSection

/** One tile of the contents grid. */
class TocItem(val tocSection: TocSection)
