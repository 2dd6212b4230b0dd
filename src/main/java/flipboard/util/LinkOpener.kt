/*
 * Starts the app's web view screen for a URL from any kind of context, passing the title and
 * nav-from value on to GenericFragmentActivity.
 */
package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import flipboard.activities.GenericFragmentActivity

object LinkOpener {
    /** Opens [url] in the app's web view screen, titled [title]. A null URL opens nothing. */
    @JvmStatic
    fun openUrl(context: Context, title: String, url: String?, navFrom: String) {
        url ?: return
        val intent = GenericFragmentActivity.createIntent(context, title, 27, navFrom).putExtra("extra_url", url)
        // Starting an activity from a context that is not an activity, such as the application,
        // throws unless the intent starts a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
