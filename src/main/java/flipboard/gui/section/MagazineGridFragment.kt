/*
 * Shows a profile's magazines as a SectionItemList whose feed id is a fixed prefix plus the
 * section id argument. newInstance stores the id and the nav source in the arguments bundle, and
 * onCreateView reads them back.
 */
package flipboard.gui.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import flipboard.activities.FlipboardActivity

/** The magazines of a profile; a tap opens one. */
class MagazineGridFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This throws if the fragment was made without arguments, so create it through
        // newInstance.
        val args = requireArguments()
        // The host must be a FlipboardActivity, or the cast throws. A missing nav source is passed
        // on as an empty string.
        return SectionItemList(requireActivity() as FlipboardActivity,
            "flipboard/list%2Fmagazines%2F" + args.getString(ARG_SECTION_ID), args.getString(ARG_NAV_FROM) ?: "").view
    }

    companion object {
        private const val ARG_SECTION_ID = "extra_section_id"
        private const val ARG_NAV_FROM = "extra_nav_from"

        @JvmStatic
        fun newInstance(sectionId: String?, navFrom: String?) = MagazineGridFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_SECTION_ID, sectionId)
                putString(ARG_NAV_FROM, navFrom)
            }
        }
    }
}
