/*
 * Builds a vertical column with a page frame above a navigation bar whose menu item ids are the
 * page indexes. Every page change goes through selectPage, whether it comes from a tap, back, init
 * or another caller. selectPage hides all built pages, builds the chosen one once and keeps the
 * bar's checked item in step. The carousel presenter is told whether it is on screen, and it
 * supplies the current section and feed items.
 */
package flipboard.gui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.res2.StringRes
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.panel.PanelPresenter
import flipboard.gui.search.SearchPresenter
import flipboard.gui.sectionlist.SectionListPresenter
import flipboard.gui.toc.TileGrid
import flipboard.home.TabletTocActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The main screen's pages under a bottom navigation bar: 0 the home carousel, 1 explore, 2 the content
 * guide, 3 home tiles of the user's sections, 4 the user's profile. Each page is built when first
 * shown. A "create_board" target opens the content guide.
 */
class BottomNavUiPresenter(
    private val activity: FlipboardActivity,
    private val model: HomeCarouselActivity.HomeCarouselViewModel,
    private val homeCarouselPresenter: HomeCarouselPresenter,
    pageExtras: Bundle?
) {
    private val pageContainer = FrameLayout(activity)
    private val navigation = BottomNavigationView(activity)
    private val contentView = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // Weight 1 with height 0 lets the pages fill whatever height the bar leaves.
        addView(pageContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(navigation, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
    /**
     * One slot per page, null until that page is first shown.
     */
    private val pages = arrayOfNulls<View>(PAGE_NAMES.size)
    /**
     * Starts at -1 so the first selectPage never matches and always builds a page.
     */
    private var selected = -1
    private var tileGrid: TileGrid? = null

    init {
        PAGE_TITLES.forEachIndexed { index, title -> navigation.menu.add(0, index, index, title) }
        // The items have no icons, so every label shows, not only the selected one's.
        navigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        navigation.setOnNavigationItemSelectedListener { item ->
            selectPage(item.itemId, null, null)
            // Returning true lets the bar mark the tapped item as checked.
            true
        }
        // Any other target uses the model's index, which selectPage clamps.
        val first = if (model.targetPage == "create_board") 2 else model.targetPageIndex
        selectPage(first, pageExtras, null)
    }

    fun getContentView(): View = contentView

    fun getScreenName() = PAGE_NAMES[selected]

    fun getCurrentSection(): Section = homeCarouselPresenter.getCurrentSection()

    /**
     * Only the carousel has feed items to offer; the other pages give none.
     */
    fun getFeedItems(): List<FeedItem> = if (selected == 0) homeCarouselPresenter.getFeedItems() else emptyList()

    /** Back from another page returns to the carousel; from the carousel it leaves the screen. */
    fun onBackPressed(): Boolean {
        if (selected == 0) return false
        selectPage(0, null, null)
        return true
    }

    fun selectPage(index: Int, extras: Bundle?, navFrom: String?) {
        // Out-of-range indexes are clamped: 7 opens the profile and -1 the carousel.
        val page = index.coerceIn(0, PAGE_NAMES.size - 1)
        if (page == selected) return
        homeCarouselPresenter.setActive(page == 0)
        selected = page
        // Pages stay attached, only hidden, so their views keep receiving their streams.
        pages.forEach { it?.visibility = View.GONE }
        // Extras reach a page only when it is built; later selections of the same page ignore
        // them.
        val view = pages[page] ?: createPage(page, extras).also { pages[page] = it; pageContainer.addView(it) }
        view.visibility = View.VISIBLE
        // The tile grid refreshes each time the home page is shown, including right after it is
        // built.
        if (page == 3) tileGrid?.refresh()
        // Setting the item fires the bar's listener, which calls back here and stops at the
        // same-page check.
        if (navigation.selectedItemId != page) navigation.selectedItemId = page
    }

    private fun createPage(page: Int, extras: Bundle?): View = when (page) {
        0 -> homeCarouselPresenter.contentView
        1 -> SearchPresenter(activity, pageContainer, extras).also { it.attach(null, null) }.getView()
        2 -> SectionListPresenter(activity, model).view
        3 -> TileGrid(activity, TabletTocActivity.TocFilterState()).also { tileGrid = it }.view
        else -> PanelPresenter(activity).also { it.attach(null, PAGE_NAMES[4]) }.getView()
    }

    fun onDestroy() = homeCarouselPresenter.onDestroy()

    companion object {
        private val PAGE_NAMES = arrayOf("home_carousel", "explore", "content_guide", "home", "profile")
        private val PAGE_TITLES = intArrayOf(StringRes.nav_for_you, StringRes.nav_explore, StringRes.nav_content_guide,
            StringRes.nav_home, StringRes.nav_profile)
    }
}
