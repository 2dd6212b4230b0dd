/*
 * Gathers a title, a message and buttons in an AlertDialog.Builder, then shows them over the
 * activity passed to create.
 */
package flipboard.gui

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** A titled message with up to two buttons, shown over an activity. */
class PromptDialog private constructor(private val builder: AlertDialog.Builder) {
    fun setPositiveButton(textRes: Int, onClick: () -> Unit) {
        builder.setPositiveButton(textRes) { _, _ -> onClick() }
    }

    fun setNegativeButton(textRes: Int) {
        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton(textRes, null)
    }

    fun show() {
        // Each call builds and shows a new dialog from the same builder.
        builder.show()
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, titleRes: Int, messageRes: Int) =
            PromptDialog(AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes))
    }
}
