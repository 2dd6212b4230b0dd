/*
 * Holds its title, message, button text and listener in fields that onCreateDialog reads. The
 * setters must therefore be called before the dialog is shown.
 */
package flipboard.gui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import flipboard.activities.FlipboardActivity

/** A title, a message, a positive button and cancel; the listener hears the positive button. */
class ConfirmDialogFragment : BaseDialogFragment() {
    private var title: String? = null
    /**
     * 0 means no message; onCreateDialog then leaves the message out.
     */
    private var messageRes = 0
    /**
     * The platform's OK text unless setPositiveButton changes it.
     */
    private var positiveButtonRes = android.R.string.ok
    private var listener: DialogListener? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(messageRes: Int) {
        this.messageRes = messageRes
    }

    fun setPositiveButton(textRes: Int) {
        positiveButtonRes = textRes
    }

    fun setDialogListener(listener: DialogListener) {
        this.listener = listener
    }

    /**
     * Adds the dialog through the activity's support fragment manager under the given tag.
     */
    fun show(activity: FlipboardActivity, tag: String) = show(activity.supportFragmentManager, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setPositiveButton(positiveButtonRes) { _, _ -> listener?.onPositiveClick(this) }
            .setNegativeButton(android.R.string.cancel, null)
        if (messageRes != 0) builder.setMessage(messageRes)
        return builder.create()
    }
}
