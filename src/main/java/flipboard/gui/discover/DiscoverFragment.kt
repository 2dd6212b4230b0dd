/*
 * Hands its whole view to a SearchPresenter, built from the host activity, the container and this
 * fragment's arguments.
 */
package flipboard.gui.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import flipboard.activities.FlipboardActivity
import flipboard.gui.search.SearchPresenter

/** Discover: every section the app knows, searchable by title, to open and follow. */
class DiscoverFragment : Fragment() {
    /**
     * The host must be a FlipboardActivity, or the cast throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SearchPresenter(requireActivity() as FlipboardActivity, container, arguments).getView()
}
