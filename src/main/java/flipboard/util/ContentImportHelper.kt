/*
 * Checks for the separate package and launches it through its launch intent. Both methods ask the
 * package manager on each call, so the answer follows installs and removals.
 */
package flipboard.util

import android.content.Intent
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager

/**
 * Importing content from the separate "flipboard.app", which is possible only when it is
 * installed.
 */
object ContentImportHelper {
    @JvmStatic
    fun isAvailable(): Boolean =
            FlipboardManager.instance.appContext.packageManager.getLaunchIntentForPackage("flipboard.app") != null

    /** Opens the other app, which offers its content for import. */
    @JvmStatic
    fun startImport(activity: FlipboardActivity, navFrom: String) {
        // Nothing happens when the package has no launch intent.
        val intent = activity.packageManager.getLaunchIntentForPackage("flipboard.app") ?: return
        // NEW_TASK starts the other app in its own task, not on this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("flipboard_nav_from", navFrom)
        activity.startActivity(intent)
    }
}
