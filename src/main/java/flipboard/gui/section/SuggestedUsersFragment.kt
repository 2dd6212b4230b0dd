/*
 * Shows profiles suggested to a user as a SectionItemList whose feed id is a fixed prefix plus the
 * user id argument. newInstance writes the user id and the nav source into the arguments, and
 * onCreateView reads them back.
 */
package flipboard.gui.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import flipboard.activities.FlipboardActivity

/** Profiles suggested to a user for following. */
class SuggestedUsersFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This throws when there are no arguments, so the fragment must be created through
        // newInstance.
        val args = requireArguments()
        // The host must be a FlipboardActivity, or the cast throws. A missing nav source becomes
        // an empty string.
        return SectionItemList(requireActivity() as FlipboardActivity,
            "flipboard/list%2Fsuggested_users%2F" + args.getString(ARG_USER_ID), args.getString(ARG_NAV_FROM) ?: "").view
    }

    companion object {
        private const val ARG_USER_ID = "extra_user_id"
        private const val ARG_NAV_FROM = "extra_nav_from"

        @JvmStatic
        fun newInstance(userId: String?, navFrom: String?) = SuggestedUsersFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_USER_ID, userId)
                putString(ARG_NAV_FROM, navFrom)
            }
        }
    }
}
