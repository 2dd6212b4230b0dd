/*
 * Shows contributor names in a plain list. The owner comes from the user's own magazine with that
 * id, and the other names come from item authors; the list is rebuilt on every emission of the
 * section's item list. The subscription is disposed with the view, so updates stop reaching the
 * adapter.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.SectionFetcher
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The people who contribute to a magazine: its owner and everyone whose items are in it.
 */
class MagazineContributorsFragment : Fragment() {
    private var subscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        val sectionId = requireArguments().getString(ARG_SECTION_ID)
        val manager = FlipboardManager.instance
        val owner = manager.user.getMagazine(sectionId)?.author?.displayName
        // With no such section, only the owner (if there is one) is listed, and nothing is
        // fetched.
        manager.getSection(sectionId)?.let { section ->
            subscription = section.itemListObservable.subscribe { items: List<FeedItem> ->
                adapter.clear()
                // Owner first, then authors in item order; a repeated name keeps its first place,
                // so owner A with authors B, A, B gives A, B.
                adapter.addAll((listOfNotNull(owner) + items.mapNotNull { it.authorDisplayName }).distinct())
            }
            // A fetch is started only when the section holds no items yet.
            if (section.items.isEmpty()) {
                SectionFetcher.fetch(section, true)
            }
        } ?: owner?.let { adapter.add(it) }
        return ListView(requireContext()).apply { this.adapter = adapter }
    }

    override fun onDestroyView() {
        subscription?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SECTION_ID = "extra_section_id"

        @JvmStatic
        fun newInstance(sectionId: String?): MagazineContributorsFragment = MagazineContributorsFragment().apply {
            arguments = Bundle().apply { putString(ARG_SECTION_ID, sectionId) }
        }
    }
}
