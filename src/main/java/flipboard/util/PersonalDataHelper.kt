/*
 * Shows a one-button dialog with the current user's name, uid, section count and magazine count,
 * or a signed-out message instead.
 */
package flipboard.util

import android.content.Context
import app.res2.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.service.FlipboardManager

/**
 * Shows the personal data the app keeps about the signed-in user.
 */
object PersonalDataHelper {
    /**
     * This checks sign-in only, while open also requires a user who is not anonymous. A signed-in
     * anonymous user therefore passes here but sees the signed-out text.
     */
    @JvmStatic
    fun isAvailable(): Boolean = FlipboardManager.instance.isSignedIn()

    @JvmStatic
    fun open(context: Context, navFrom: String) {
        val manager = FlipboardManager.instance
        val user = manager.user
        val message = if (manager.isSignedIn() && !user.isAnonymous) {
            // A missing username or uid shows as empty text rather than "null".
            context.getString(StringRes.personal_data_format, user.username ?: "", user.uid ?: "", user.sections.size, user.magazines.size)
        } else {
            context.getString(StringRes.personal_data_signed_out)
        }
        MaterialAlertDialogBuilder(context)
                .setTitle(StringRes.personal_data)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
