/*
 * Starts either the separate package or this app's LaunchActivity, always in a new task and always
 * with the same nav and reason extras.
 */
package flipboard.util

import android.content.Context
import android.content.Intent
import flipboard.activities.LaunchActivity

object FlipboardLauncher {
    /**
     * Opens the full app from the briefing screens: the separate "flipboard.app" when installed,
     * else this app's own start screen.
     */
    @JvmStatic
    fun launch(context: Context, navFrom: String, reason: String) {
        val intent = context.packageManager.getLaunchIntentForPackage("flipboard.app")
                ?: LaunchActivity.createIntent(context, navFrom)
        // NEW_TASK also lets a context that is not an activity start the screen, which Android
        // otherwise refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("flipboard_nav_from", navFrom)
        intent.putExtra("launch_reason", reason)
        context.startActivity(intent)
    }
}
