/*
 * Reads the app name from StringRes for callers that need it as text.
 */
package flipboard.util

import android.content.Context
import app.res2.StringRes

object BrandingUtil {
    /** The app's name, shown on the button that opens the main app. */
    @JvmStatic
    fun getFlipboardTitle(context: Context): CharSequence = context.getString(StringRes.app_name)
}
