/*
 * Tells a caller the index of the item picked in a choice dialog, along with the dialog itself.
 */
package flipboard.gui.dialog

import androidx.fragment.app.DialogFragment

/** Told which item of a choice dialog was picked. */
interface DialogCallback {
    fun onItemSelected(dialog: DialogFragment, which: Int)
}
