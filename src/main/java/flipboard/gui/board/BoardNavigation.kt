/*
 * Opens a section's board by handing the section to SectionPageLauncher along with navFrom.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionPageLauncher
import flipboard.service.Section

object BoardNavigation {
    /** Opens a section's board, its own screen. */
    @JvmStatic
    fun openBoard(activity: FlipboardActivity, section: Section, navFrom: String) =
        SectionPageLauncher.forSection(section).open(activity, navFrom)
}
