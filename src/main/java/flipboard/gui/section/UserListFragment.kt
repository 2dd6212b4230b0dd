/*
 * Shows the feed named in the arguments as a SectionItemList. There is no newInstance, so callers
 * must set the "extra_section_id" and "extra_nav_from" keys themselves.
 */
package flipboard.gui.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import flipboard.activities.FlipboardActivity

/** A list of users: the feed named by the "extra_section_id" argument, such as a profile's followers. */
class UserListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // A missing id becomes an empty string, and a missing nav source becomes "user_list".
        return SectionItemList(requireActivity() as FlipboardActivity, args.getString("extra_section_id") ?: "",
            args.getString("extra_nav_from") ?: "user_list").view
    }
}
