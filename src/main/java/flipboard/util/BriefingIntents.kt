/*
 * Builds the intent for the briefing screen: a SectionActivity on a fixed feed id, with navFrom
 * set to "briefing".
 */
package flipboard.util

import android.content.Context
import android.content.Intent
import flipboard.activities.SectionActivity

object BriefingIntents {
    /** The briefing screen: the cover stories feed. */
    @JvmStatic
    fun createLaunchIntent(context: Context): Intent = SectionActivity.createIntent(context, "auth/flipboard/coverstories", "briefing")
}
