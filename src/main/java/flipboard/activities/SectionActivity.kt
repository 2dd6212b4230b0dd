/*
 * Opens the section named in the intent, creating it if it is unknown, and shows it in a feed view
 * that shares the page view model, with the nav-from used as the carousel id. Lifecycle calls are
 * passed on to the feed view: scrolling is on while resumed and off while paused, and the view is
 * destroyed with the screen.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.feed.SectionFeedView
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Shows one section's feed.
 */
class SectionActivity : FlipboardActivity() {
    /**
     * Taken from the view model provider, so board state survives configuration changes.
     */
    private val model by lazy { ViewModelProvider(this).get(PageActivity::class.java) }
    private var section: Section? = null
    private var board: SectionFeedView? = null

    override fun getNavFrom(): String = "section"

    override fun getActivityViewModel(): PageActivity = model

    /**
     * Empty until the board exists.
     */
    override fun getFeedItems(): List<FeedItem> = board?.getFeedItems() ?: emptyList()

    override fun getCurrentSection(): Section? = section

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)
        if (sectionId == null) {
            // Without a section id the screen closes before the board exists, so the later
            // lifecycle calls reach no board.
            finish()
            return
        }
        // A section the app doesn't know yet is created; its feed then loads from the server.
        val manager = FlipboardManager.instance
        val section = manager.getSection(sectionId)
            ?: manager.sectionStore.getOrCreateSection(sectionId, null, null, null, null, false)
        // A missing nav-from becomes "unknown", which is then also the carousel id.
        val navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "unknown"
        model.setCarouselId(navFrom)
        val board = SectionFeedView(this, model, section, navFrom, hasHeader = false, isTopSection = false)
        this.section = section
        this.board = board
        setContentView(board.getRootView())
        board.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        board?.setScrolling(true, true)
    }

    override fun onPause() {
        super.onPause()
        board?.setScrolling(false, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        board?.onDestroy()
    }

    companion object {
        private const val EXTRA_SECTION_ID = "extra_section_id"
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"

        @JvmStatic
        fun createIntent(context: Context, sectionId: String, navFrom: String): Intent =
            Intent(context, SectionActivity::class.java)
                .putExtra(EXTRA_SECTION_ID, sectionId)
                .putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
