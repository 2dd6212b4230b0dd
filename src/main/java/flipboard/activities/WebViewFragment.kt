package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows one web page; links open in the same view.
 */
class WebViewFragment : Fragment() {
    var webView: WebView? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(requireContext()).also { view ->
            view.webViewClient = WebViewClient()
            requireArguments().getString(ARG_URL)?.let { view.loadUrl(it) }
            webView = view
        }
    }

    override fun onDestroyView() {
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
