/*
 * openItem sends the item's link as shared text to the package MESSENGER_PACKAGE names, with the
 * section title as subject, and ends the reply flow.
 */
package flipboard.service

import android.content.Intent
import flipboard.model.FeedItem

/**
 * The reply flow of the Messenger app: while it is enabled (the app was opened from Messenger to
 * pick something), opening an item sends the item's link back to Messenger instead.
 */
object FacebookMessengerProxy {
    const val MESSENGER_PACKAGE = "com.facebook.orca"

    @JvmStatic
    var isEnabled = false

    @JvmStatic
    fun openItem(section: Section, item: FeedItem) {
        // Without an activity in front nothing is sent and isEnabled stays set.
        val activity = AppStateTracker.currentActivity() ?: return
        val intent = Intent(Intent.ACTION_SEND)
            .setPackage(MESSENGER_PACKAGE)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, item.sourceURL ?: item.title)
            .putExtra(Intent.EXTRA_SUBJECT, section.title)
        isEnabled = false
        activity.startActivity(intent)
    }
}
