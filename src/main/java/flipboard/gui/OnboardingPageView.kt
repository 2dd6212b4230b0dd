/*
 * Builds a vertical, centred onboarding page in code: a 24sp header, a 16sp subhead and an image
 * below them that takes the remaining height. The three views are public so callers can fill them
 * in.
 */
package flipboard.gui

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** One onboarding page: a header, a subhead and an image, stacked and centred. */
class OnboardingPageView(context: Context) : LinearLayout(context) {
    val headerTextView = TextView(context).apply { textSize = 24f; gravity = Gravity.CENTER }
    val subheadTextView = TextView(context).apply { textSize = 16f; gravity = Gravity.CENTER }
    val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24dp on every side, converted to pixels for the current screen density.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(headerTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(subheadTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A height of 0 with weight 1 gives the image all the vertical space the two text views
        // leave.
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
