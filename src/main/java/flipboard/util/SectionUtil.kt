/*
 * Decides whether a section is shielded from hiding, using the global restricted-mode flag or the
 * section's ownership.
 */
package flipboard.util

import flipboard.service.FlipboardManager
import flipboard.service.Section

object SectionUtil {
    /** A section the user may not hide: any section in restricted mode, and the user's own. */
    @JvmStatic
    fun isRestricted(section: Section): Boolean = FlipboardManager.instance.isRestrictedMode || section.isOwnedByUser
}
