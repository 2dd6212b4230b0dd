/*
 * Runs a non-interactive fullscreen dream that cycles the cover stories' headlines every eight
 * seconds. When dreaming starts, it looks up the section, fetches it if the saved fetch mode
 * allows, and starts a runnable that posts itself again until the stop callback removes it.
 */
package flipboard.activities

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.service.dreams.DreamService
import android.view.Gravity
import android.widget.TextView
import app.res2.StringRes
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher

/**
 * The daydream: shows the cover stories' headlines one after another. Whether it fetches new
 * stories first is the choice made in [FlipboardDreamSettings].
 */
class ReaderDreamService : DreamService() {
    private lateinit var headlineView: TextView
    private val handler = Handler(Looper.getMainLooper())
    private var section: Section? = null
    private var index = 0
    private val showNext = object : Runnable {
        override fun run() {
            // Titles are read from the section on every tick, so stories added by a fetch appear
            // on later ticks; with no section or no titles, the app name is shown.
            val titles = section?.items?.mapNotNull { it.title }.orEmpty()
            // The counter wraps through the list: with 3 titles, ticks 0 to 3 show titles 0, 1, 2,
            // 0.
            headlineView.text = if (titles.isEmpty()) getString(StringRes.app_name) else titles[index++ % titles.size]
            handler.postDelayed(this, HEADLINE_MS)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isInteractive = false
        isFullscreen = true
        headlineView = TextView(this).apply {
            gravity = Gravity.CENTER
            textSize = 28f
        }
        setContentView(headlineView)
    }

    override fun onDreamingStarted() {
        super.onDreamingStarted()
        section = FlipboardManager.instance.getSection(COVER_STORIES_ID)
        val fetch = when (FlipboardDreamSettings.loadFetchMode()) {
            // Wi-Fi-only fetches only when the active network has Wi-Fi transport; any mode other
            // than these two never fetches.
            FlipboardDreamSettings.FetchMode.WIFI_ONLY -> isOnWifi()
            FlipboardDreamSettings.FetchMode.ALWAYS -> true
            else -> false
        }
        section?.let { if (fetch) SectionFetcher.fetch(it, true) }
        handler.post(showNext)
    }

    override fun onDreamingStopped() {
        handler.removeCallbacks(showNext)
        super.onDreamingStopped()
    }

    private fun isOnWifi(): Boolean {
        // No connectivity service, or no capabilities for the active network, counts as not on
        // Wi-Fi.
        val connectivity = getSystemService(ConnectivityManager::class.java) ?: return false
        return connectivity.getNetworkCapabilities(connectivity.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    private companion object {
        const val COVER_STORIES_ID = "auth/flipboard/coverstories"
        const val HEADLINE_MS = 8000L
    }
}
