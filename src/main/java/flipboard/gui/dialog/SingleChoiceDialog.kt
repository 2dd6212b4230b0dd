/*
 * Shows an AlertDialog of single-choice items built from the fields setItems and setCallback fill,
 * so both must be called before showing.
 */
package flipboard.gui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

/** A list of choices with the current one checked; a tap tells the callback, which closes the dialog. */
class SingleChoiceDialog : BaseDialogFragment() {
    private var items: Array<String> = emptyArray()
    /**
     * -1 checks no item.
     */
    private var checkedItem = -1
    private var callback: DialogCallback? = null

    fun setItems(items: Array<String>, checkedItem: Int) {
        this.items = items
        this.checkedItem = checkedItem
    }

    fun setCallback(callback: DialogCallback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(items, checkedItem) { _, which -> callback?.onItemSelected(this, which) }
            .create()
}
