/*
 * Shows a string resource as a snackbar. The activity only resolves the string, while the view
 * decides where the snackbar attaches.
 */
package flipboard.util

import android.view.View
import com.google.android.material.snackbar.Snackbar
import flipboard.activities.FlipboardActivity

object SnackbarUtil {
    /** Shows a message over [view]; [duration] is a Snackbar length, e.g. -1 for short. */
    @JvmStatic
    fun show(view: View, activity: FlipboardActivity, messageRes: Int, duration: Int) {
        Snackbar.make(view, activity.getString(messageRes), duration).show()
    }
}
