/*
 * Starts the briefing screen from an activity, adding the caller's nav source and launch reason as
 * extras to the intent from BriefingIntents.
 */
package flipboard.util

import android.app.Activity

object BriefingPlusLauncher {
    /** Opens the briefing screen, telling it where the user came from and why. */
    @JvmStatic
    fun launch(activity: Activity, navFrom: String, reason: String) {
        activity.startActivity(BriefingIntents.createLaunchIntent(activity)
                .putExtra("flipboard_nav_from", navFrom)
                .putExtra("launch_reason", reason))
    }
}
