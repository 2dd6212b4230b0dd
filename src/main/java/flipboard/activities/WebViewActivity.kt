/*
 * Hosts one web page fragment in a container built in code, takes the page address from the
 * intent, and sends back presses into the page's history before closing.
 */
package flipboard.activities

import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import app.res2.IdRes
import flipboard.service.ServerConfig

/**
 * Shows a web page: the "extra_url" extra, or the web page of the magazine "remoteId" names. Closing
 * it answers RESULT_OK.
 */
class WebViewActivity : FlipboardActivity() {
    private var navFrom = "web_view"

    override fun getNavFrom(): String = navFrom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navFrom = intent.getStringExtra("extra_nav_from") ?: navFrom
        setContentView(FrameLayout(this).apply { id = IdRes.fragment_container })
        // After recreation the fragment manager restores the fragment, so the fragment is added
        // only on first creation.
        if (savedInstanceState == null) {
            // With no "extra_url", a "remoteId" becomes the server base URL without trailing
            // slashes, plus "/magazine/" and the encoded id, so "a b" becomes "a%20b"; with
            // neither extra, the fragment gets null and loads nothing.
            val url = intent.getStringExtra("extra_url")
                ?: intent.getStringExtra("remoteId")?.let { ServerConfig.getFlapBaseUrl().trimEnd('/') + "/magazine/" + Uri.encode(it) }
            supportFragmentManager.beginTransaction()
                .replace(IdRes.fragment_container, WebViewFragment.newInstance(url, navFrom))
                .commit()
        }
        setResult(RESULT_OK)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val webView = (supportFragmentManager.findFragmentById(IdRes.fragment_container) as? WebViewFragment)?.webView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
