/*
 * Gives every button callback an empty default, so a subclass overrides only the buttons it needs.
 */
package flipboard.gui.dialog

import androidx.fragment.app.DialogFragment

/** Told when a dialog's buttons are pressed; override the buttons of interest. */
open class DialogListener {
    open fun onPositiveClick(dialog: DialogFragment) {}
}
