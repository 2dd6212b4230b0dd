/*
 * Starts SectionActivity with a section's remote id and the nav source. Instances come only from
 * forSection, because the constructor is private.
 */
package flipboard.gui.section

import android.content.Context
import flipboard.activities.SectionActivity
import flipboard.service.Section

/** Opens a section's own screen. */
class SectionPageLauncher private constructor(private val section: Section) {
    fun open(context: Context, navFrom: String) {
        // Only the remote id travels in the intent, not the Section object itself.
        context.startActivity(SectionActivity.createIntent(context, section.remoteId, navFrom))
    }

    companion object {
        @JvmStatic
        fun forSection(section: Section) = SectionPageLauncher(section)
    }
}
