/*
 * Keeps a section list, rebuilt by refresh() from the optional target section, the user's sections
 * or the cover stories. A view pager adapter turns each section into a feed board. The adapter
 * owns the boards' lifecycle and tracks the page in view as currentBoard, whose scrolling is on
 * only while the carousel is active. User changes rebuild the list, section events retitle the
 * tabs, and the page index survives saved state.
 */
package flipboard.gui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.core.R
import app.feed.SectionFeedView
import com.google.android.material.tabs.TabLayout
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.bindTo

/**
 * The home carousel: the user's sections side by side, one feed each, with their titles as tabs
 * along the top. A "section" target opens on that section, adding it in front when the user
 * doesn't follow it. Without any section the cover stories show.
 */
class HomeCarouselPresenter(
    private val activity: FlipboardActivity,
    private val model: HomeCarouselActivity.HomeCarouselViewModel,
    savedInstanceState: Bundle?
) {
    private val pager = ViewPager(activity).apply { id = View.generateViewId() }
    private val tabs = TabLayout(activity).apply { tabMode = TabLayout.MODE_SCROLLABLE }
    /**
     * The tabs are added after the pager, so they lie over its top edge at the height of the top
     * bar.
     */
    val contentView: View = FrameLayout(activity).apply {
        addView(pager, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        addView(tabs, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.section_top_bar_height)))
    }
    /**
     * Set only for a "section" target: the known section, or a new one made in the section store.
     */
    private val targetSection: Section? = model.targetSectionId?.takeIf { model.targetPage == "section" }
        ?.let { FlipboardManager.instance.getSection(it) ?: FlipboardManager.instance.sectionStore.getOrCreateSection(it, null, null, null, null, false) }
    private var sections: List<Section> = emptyList()
    /**
     * Every board built and not yet destroyed, so onDestroy can end them all.
     */
    private val boards = mutableListOf<SectionFeedView>()
    private var currentBoard: SectionFeedView? = null
    private var active = true

    private val adapter = object : PagerAdapter() {
        override fun getCount() = sections.size

        override fun getPageTitle(position: Int): CharSequence? = sections[position].let { model.sectionTitles[it] ?: it.title }

        // Each board is created, added to the pager and started before the pager learns of it.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val board = SectionFeedView(activity, model, sections[position], model.screenName, hasHeader = false, isTopSection = true)
            container.addView(board.getRootView())
            board.onCreate(null)
            boards += board
            return board
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val board = obj as SectionFeedView
            // Dropping the reference keeps setActive and getCurrentSection from reaching a
            // destroyed board.
            if (board === currentBoard) currentBoard = null
            board.setScrolling(false, false)
            container.removeView(board.getRootView())
            board.onDestroy()
            boards -= board
        }

        override fun isViewFromObject(view: View, obj: Any) = (obj as SectionFeedView).getRootView() === view

        // After refresh, a board whose section is still listed moves to its new index. A board
        // whose section is gone gets POSITION_NONE, so the pager destroys it.
        override fun getItemPosition(obj: Any) = sections.indexOf((obj as SectionFeedView).section).takeIf { it >= 0 } ?: POSITION_NONE

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // The page in view is the one whose board scrolls and counts what is seen.
            if (obj !== currentBoard) {
                currentBoard?.setScrolling(false, false)
                currentBoard = obj as SectionFeedView
                // While the carousel is hidden, the new board stays idle until setActive(true).
                if (active) obj.setScrolling(true, false)
            }
        }
    }

    init {
        // The list is filled before the adapter is set, so the pager's first count is right.
        refresh()
        pager.adapter = adapter
        tabs.setupWithViewPager(pager)
        pager.currentItem = savedInstanceState?.getInt(KEY_PAGE) ?: 0
        FlipboardManager.instance.user.eventBus.events().bindTo(contentView).subscribe { refresh() }
        // A section's title may arrive with its first load; the tabs then show it.
        Section.sectionEventsBus.events().bindTo(contentView).subscribe { adapter.notifyDataSetChanged() }
    }

    /**
     * The list is never empty after refresh, so first() has a value when no board is current.
     */
    fun getCurrentSection(): Section = currentBoard?.section ?: sections.first()

    fun getFeedItems(): List<FeedItem> = currentBoard?.getFeedItems() ?: emptyList()

    /** Whether the carousel is the page on screen. */
    fun setActive(active: Boolean) {
        this.active = active
        currentBoard?.setScrolling(active, false)
    }

    fun refresh() {
        val userSections = FlipboardManager.instance.user.sections
        // Target T with user sections A, T and B gives T, A, B. With no sections at all, only the
        // cover stories are listed.
        sections = (listOfNotNull(targetSection) + userSections).distinct().ifEmpty {
            listOf(FlipboardManager.instance.sectionStore.getOrCreateSection(COVER_STORIES, "coverstories", null, null, null, false))
        }
        adapter.notifyDataSetChanged()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code counts.
        if (resultCode == Activity.RESULT_OK) refresh()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_PAGE, pager.currentItem)
    }

    fun onDestroy() {
        // Ends the boards the pager still holds by iterating a copy of the list, then forgets
        // them.
        boards.toList().forEach { it.onDestroy() }
        boards.clear()
    }

    companion object {
        private const val KEY_PAGE = "home_carousel_page"
        private const val COVER_STORIES = "auth/flipboard/coverstories"
    }
}
