/*
 * Starts the section screen for a launch intent as a new task, through the app-wide context of the
 * shared manager rather than a calling activity.
 */
package app.launch

import android.content.Intent
import flipboard.activities.SectionActivity
import flipboard.service.FlipboardManager

/**
 * Opens what a launch intent points at: the section in its "extra_section_id" extra, else the
 * given default section.
 */
object LaunchHandler {
    @JvmStatic
    fun handleIntent(intent: Intent, defaultSectionId: String, itemId: String?, navFrom: String?) {
        val sectionId = intent.getStringExtra("extra_section_id") ?: defaultSectionId
        val context = FlipboardManager.instance.appContext
        // Nav-from order: the navFrom argument, then the intent's "launch_from" extra, then
        // "launch".
        context.startActivity(SectionActivity.createIntent(context, sectionId, navFrom ?: intent.getStringExtra("launch_from") ?: "launch")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
