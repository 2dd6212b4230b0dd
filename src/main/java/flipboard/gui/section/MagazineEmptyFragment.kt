/*
 * A fragment whose whole view is one TextView with the empty-magazine message. It takes no
 * arguments and keeps no state.
 */
package flipboard.gui.section

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.res2.StringRes

/** Shown for a magazine with nothing in it yet. */
class MagazineEmptyFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(StringRes.magazine_empty_message)
            // Centres the text within the view's own bounds.
            gravity = Gravity.CENTER
        }
}
