/*
 * Creates a web view that loads the URL argument. When the host intent names a known section, it
 * puts a video list for that section under the web view, each taking half the height. The web view
 * is exposed so the host can go back through its history. The video list is subscribed here and
 * unsubscribed when the view is destroyed, and the web view is cleared then too.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import flipboard.service.FlipboardManager

/**
 * Shows one web page; links open in the same view.
 */
class WebViewFragment : Fragment() {
    var webView: WebView? = null
        private set

    private var videos: SectionVideoController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = WebView(requireContext()).also { view ->
            view.webViewClient = WebViewClient()
            requireArguments().getString(ARG_URL)?.let { view.loadUrl(it) }
            webView = view
        }
        // A video played from a section (VideoUtil.playVideo) has the section's following videos beneath it.
        val intent = requireActivity().intent
        // With no section id, or one the manager doesn't have, only the web page is shown.
        val section = FlipboardManager.instance.getSection(intent.getStringExtra("extra_section_id")) ?: return web
        // Searches the children of grouped items, and ungrouped items themselves, for the intent's
        // item id; when nothing matches, null is passed.
        val item = section.items.flatMap { it.items ?: listOf(it) }.firstOrNull { it.id == intent.getStringExtra("extra_item_id") }
        val list = SectionVideoController(requireActivity() as FlipboardActivity, section, null, requireArguments().getString(ARG_NAV_FROM) ?: "", item)
        videos = list.also { it.subscribe() }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(list.recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        videos?.unsubscribe()
        // Cleared so that, once the view is gone, the host's back handling falls through to the
        // default.
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "extra_url"
        private const val ARG_NAV_FROM = "extra_nav_from"

        @JvmStatic
        fun newInstance(url: String?, navFrom: String?): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putString(ARG_NAV_FROM, navFrom)
            }
        }
    }
}
