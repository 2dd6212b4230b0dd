/*
 * Builds a screen of a profile's followers: a heading filled in from the followers title string,
 * above a SectionItemList that fetches and shows the followers feed for remoteId.
 */
package flipboard.gui.followers

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionItemList

/** The followers of a profile, listed under a title; a tap opens a follower's profile. */
class FollowerView(private val activity: FlipboardActivity, private val remoteId: String, private val title: String?) {
    fun createView(): View {
        // Turns 16 density-independent pixels into pixels, e.g. 32 at density 2, and applies them
        // as padding on every side of the heading.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply {
                // A null title is formatted as an empty string rather than as the text "null".
                text = activity.getString(StringRes.followers_title_format, title ?: "")
                textSize = 18f
                setPadding(padding, padding, padding, padding)
            })
            // Each createView call makes a new SectionItemList, and each of those starts its own
            // fetch of the feed.
            addView(SectionItemList(activity, "flipboard/list%2Ffollowers%2F$remoteId", "followers").view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
