package flipboard.gui.dialog

import androidx.appcompat.app.AppCompatDialogFragment

/** The base of the app's dialog fragments. */
open class BaseDialogFragment : AppCompatDialogFragment()
