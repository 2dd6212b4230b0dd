/*
 * Builds and runs a vertical, pull-to-refresh feed for one section, with an optional nav header
 * and, on tablets, a fixed-width centered frame. Section events from the item event bus pass
 * through handleSectionState, which resets the adapter, appends items to it or loads them all at
 * once. Scrolling moves lastVisiblePosition forward and grows placedAdCount; loadAds passes both
 * to the feed service, which calls back through getPlacedAds and tryToPlaceAd. Ad requests are
 * held behind privacy consent through adFetchPending. onCreate wires every subscription, and
 * onDestroy discards ads before releasing the service.
 */
package app.feed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import app.ads.AdOptions
import app.core.R
import app.util.AndroidUtil
import app.toolbox.getThemeColor
import app.toolbox.ioToMain
import app.toolbox.observeOnMain
import app.util.rx.ObserverAdapter
import app.toolbox.state.AppStateEvent
import app.toolbox.state.AppStateHelper
import app.usage.UsageHelper
import flipboard.activities.FlipboardActivity
import flipboard.app.CcpaConsent
import flipboard.app.GdprConsent
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.TopOffsetDecoration
import flipboard.gui.board.BaseSectionBoard
import flipboard.gui.section.SectionInfoSheet
import flipboard.gui.section.SectionStateStore
import flipboard.gui.section.openItem
import flipboard.gui.viewHolders
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.FollowDiscoveryItem
import flipboard.model.NglFeedConfig
import flipboard.model.SectionLinkItem
import flipboard.model.ValidSectionLink
import flipboard.model.getValidCore
import flipboard.model.toValidItem
import flipboard.preference.Prefs
import flipboard.service.FLAdManager
import flipboard.service.FeedEventReporter
import flipboard.service.FeedService
import flipboard.service.FlipboardManager
import flipboard.service.ItemCache
import flipboard.service.Section
import flipboard.service.User
import flipboard.service.refreshSection
import flipboard.space.common.SpaceHelper
import flipboard.util.ActivityUtil
import flipboard.util.CrashReporter
import flipboard.util.FlipboardLauncher
import flipboard.util.Logger
import flipboard.util.RecommendedMagazinesLoader
import flipboard.util.SectionBoardModel
import flipboard.util.SectionItemActions
import flipboard.util.SnackbarUtil
import flipboard.util.ThanksHelper
import flipboard.util.ThanksReceived
import flipboard.util.bindTo
import java.util.TreeMap
import kotlin.math.max

/**
 * A feed board for one section. Property initializers and init blocks run in declaration order, so
 * anything that reads rootView, layoutManager or feedAdapter must be declared after the block that
 * assigns it.
 */
class SectionFeedView(activity: FlipboardActivity, model: SectionBoardModel, section: Section, navFrom: String,
                      hasHeader: Boolean,
                      isTopSection: Boolean, hasBackNav: Boolean = false,
                      adSpacing: Int = 0, onItemSelected: ((sectionLink: ValidSectionLink) -> Unit)? = null,
                      relatedSection: Section? = null, relatedLinks: List<ValidSectionLink>? = null,
                      spaceHelper: SpaceHelper? = null,
                      wrapperSection: Section? = null, navItem: FeedItem? = null, hideNavBar: Boolean = false) :
        BaseSectionBoard(section, model, navFrom) {

    /**
     * The constructor parameters are copied into private properties so that click lambdas, event
     * handlers and later methods can read them after construction.
     */
    private val activity = activity
    private val hasHeader = hasHeader
    private val isTopSection = isTopSection
    private val hasBackNav = hasBackNav
    private val adSpacing = adSpacing
    private val onItemSelected = onItemSelected
    private val relatedSection = relatedSection
    private val relatedLinks = relatedLinks

    /**
     * The service gets two function references: it reads the currently placed ads through
     * getPlacedAds and hands a fetched ad back through tryToPlaceAd. Both read feedAdapter, so the
     * service must not call them before the adapter is created further down.
     */
    private val feedService = FeedService(activity, false, options = AdOptions(),
            placedAdsProvider = ::getPlacedAds, placeAd = ::tryToPlaceAd)

    private val sectionLayout: NglFeedConfig = section.nglFeedConfig
    private val adLoader = AdLoader(activity, feedService)
    private val screenDensity = AndroidUtil.getScreenDensity()
    /**
     * The usable page height in pixels. A top section subtracts the top bar, the bottom bar and,
     * with back navigation, adSpacing; other sections subtract only the nav bar. For example, a
     * 2000 px screen with a 150 px top bar, 50 px adSpacing and a 120 px bottom bar gives 1680.
     */
    private val pageHeight = if (isTopSection) {
        AndroidUtil.getScreenHeight(activity) -
                activity.resources.getDimensionPixelSize(R.dimen.section_top_bar_height) -
                (if (hasBackNav) adSpacing else 0) -
                activity.resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
    } else {
        AndroidUtil.getScreenHeight(activity) - activity.resources.getDimensionPixelSize(R.dimen.nav_bar_height)
    }

    private val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    /**
     * Built once and returned by createSectionState, so the base class always gets this same
     * store.
     */
    private val sectionState = SectionStateStore(true, isTopSection, relatedSection, wrapperSection, navItem)

    /**
     * Supplies the RecyclerView, the SwipeRefreshLayout and the floating view coordinator used by
     * the ad calls below.
     */
    private val pagerWrapper = ActivePageRecyclerViewWrapper(activity)
    @SuppressLint("InflateParams")
    private val navBar: SectionHeaderView?
    private val contentLayout: LinearLayout
    private val rootView: View

    init {
        // A header is built only for non-top sections that don't hide the nav bar; otherwise
        // navBar stays null and every later use goes through a null check.
        val header: SectionHeaderView?
        if (!isTopSection && !hideNavBar) {
            header = SectionHeaderView(activity)
            // In briefing mode this starts the launcher, plays the back animation and finishes
            // this activity; otherwise it starts the main screen with the "single_item_back"
            // source.
            val openFlipboard = {
                if (FlipboardManager.instance.isBriefingMode) {
                    FlipboardLauncher.launch(header.context, "single_item_back", "briefing_plus_read_more_on_flipboard")
                    activity.overridePendingTransition(R.anim.back_enter, R.anim.back_exit)
                    activity.finish()
                } else {
                    val intent = activity.getMainIntent("single_item_back")
                    activity.launchMain(intent)
                }
            }
            // Only when the carousel id is "push_notification" does back open the main screen
            // instead of just finishing. Without that, a feed opened from a notification would
            // close with nothing behind it.
            header.backButton.setOnClickListener {
                if (model.carouselId == "push_notification") {
                    openFlipboard()
                } else {
                    activity.finish()
                }
            }
            header.flipboardButton.setOnClickListener { openFlipboard() }
            // When a related section is given, the info sheet also receives the related links and
            // the selection callback.
            header.sectionTitleView.setOnClickListener {
                if (relatedSection != null) {
                    SectionInfoSheet(activity, section, relatedSection, relatedLinks, onItemSelected).show()
                } else {
                    SectionInfoSheet(activity, section).show()
                }
            }
            // These listeners use actionHelper, which is declared later. That works because the
            // lambdas run only on click, after construction has finished.
            header.shareButton.setOnClickListener { actionHelper.onShareClicked("layout_nav_bar") }
            header.flipButton.setOnClickListener { actionHelper.onFlipClicked("layout_nav_bar") }
            header.flipComposeButton.setOnClickListener {
                UsageHelper.createEvent(section.usageType, "flip_compose").submit()
                ActivityUtil.openFlipCompose(activity, section.owner.profileSectionLink, section.remoteId, 23422,
                        object : FlipboardActivity.ActivityResultListener {
                            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                                // The section is refreshed only after a successful compose.
                                if (resultCode == Activity.RESULT_OK) {
                                    refreshSection(section, false)
                                }
                            }
                        })
            }
            header.personalizeButton.setOnClickListener { actionHelper.showSectionMenu(it, "layout_nav_bar") }
            header.setNavFrom("layout")
            header.updateSection(section, relatedSection, relatedLinks, hasHeader)
        } else {
            header = null
        }
        navBar = header

        val layout = LinearLayout(activity)
        var group: ViewGroup = layout
        layout.setBackgroundColor(activity.getThemeColor(R.attr.feedBackground))
        layout.orientation = LinearLayout.VERTICAL
        // Only when a header exists does the list report header visibility changes, so the title
        // can fade in and out.
        if (navBar != null) {
            // The height is the fixed nav bar height.
            layout.addView(navBar, ViewGroup.LayoutParams.MATCH_PARENT, activity.resources.getDimensionPixelSize(R.dimen.nav_bar_height))
            // The title alpha falls linearly over the first 50 px of offset: 0 gives 1, 25 gives
            // 0.5, 50 gives 0. Past 50 the title is hidden but still keeps its space.
            pagerWrapper.onHeaderViewVisibilityChange = { offset ->
                val distance = offset.toFloat()
                if (distance <= 50f) {
                    val sectionTitleView = navBar.sectionTitleView
                    sectionTitleView.alpha = (50f - distance) / 50f
                    sectionTitleView.visibility = View.VISIBLE
                } else {
                    val sectionTitleView = navBar.sectionTitleView
                    sectionTitleView.alpha = 0f
                    sectionTitleView.visibility = View.INVISIBLE
                }
            }
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A top section reserves space for its top bar as a top margin on the list.
        params.topMargin = if (isTopSection) layout.resources.getDimensionPixelSize(R.dimen.section_top_bar_height) else 0
        layout.addView(pagerWrapper, params)
        contentLayout = layout
        // On tablets the content column is capped at max_content_width and centered in a frame.
        // rootView then becomes that frame instead of the LinearLayout.
        if (FlipboardManager.instance.isTablet) {
            val frame = FrameLayout(activity)
            frame.setBackgroundColor(activity.getThemeColor(R.attr.tabletBackground))
            frame.addView(contentLayout,
                    FrameLayout.LayoutParams(activity.resources.getDimensionPixelSize(R.dimen.max_content_width), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            group = frame
        }
        rootView = group
    }

    /**
     * The last adapter position the user has scrolled to. -1 means not yet measured. Ad accounting
     * moves it forward, and a fresh load resets it.
     */
    private var lastVisiblePosition = -1

    /**
     * Receives getRootView(), so it must be declared after the init block that assigns rootView.
     */
    private val actionHelper = SectionItemActions(activity, section, onItemSelected, model, navItem, getRootView(),
            ::notifyMutedSourcesChanged, "layout")

    /**
     * Receives getLayoutManager() and actionHelper, so its declaration must follow both.
     */
    private val feedAdapter: CardType = CardType(activity, getLayoutManager(), feedService, section, relatedSection,
            relatedLinks, spaceHelper, actionHelper, adLoader, sectionLayout, isTopSection, screenDensity, pageHeight)

    private val recyclerView: RecyclerView
    private val swipeRefresh: SwipeRefreshLayout

    /**
     * Attaches the adapter, the decorations and the refresh control. It needs feedAdapter, so it
     * must run after that property is set.
     */
    init {
        val feedList = pagerWrapper.recyclerView
        feedList.layoutManager = getLayoutManager()
        feedList.adapter = feedAdapter
        if (hasBackNav) {
            // With back navigation, TopOffsetDecoration adds adSpacing as an extra top offset.
            feedList.addItemDecoration(TopOffsetDecoration(1, adSpacing))
        }
        feedList.addItemDecoration(feedAdapter.itemDecoration)
        if (Prefs.stickyHeaders.isEnabled()) {
            // Sticky behavior is decided per child from the layout manager's view type, using
            // CardType.isSticky. It is attached only when the sticky headers preference is on.
            StickyItemsHelper { child ->
                CardType.isSticky(getLayoutManager().getItemViewType(child))
            }.attachTo(feedList)
        }
        // Records a first lastVisiblePosition after the first layout, giving onScrolled a starting
        // point. The -1 check stops a later layout from overwriting a position that scrolling has
        // already moved forward.
        feedList.doOnLayout {
            if (lastVisiblePosition == -1) {
                lastVisiblePosition = getLayoutManager().findLastVisibleItemPosition()
            }
        }
        recyclerView = feedList

        val refreshLayout = pagerWrapper.swipeRefreshLayout
        // Static feeds can't be pulled to refresh.
        if (section.isStaticFeed) {
            refreshLayout.isEnabled = false
        }
        refreshLayout.setColorSchemeResources(R.color.refresh_indicator)
        refreshLayout.setOnRefreshListener { refreshSection(section, false) }
        if (hasBackNav) {
            // With back navigation, the refresh spinner's start and end points are both moved down
            // by adSpacing.
            refreshLayout.setProgressViewOffset(false, adSpacing,
                    activity.resources.getDimensionPixelSize(R.dimen.refresh_indicator_offset) + adSpacing)
        }
        swipeRefresh = refreshLayout
    }

    // temporarily hold items to distinguish existing or new items
    private val pendingItems = mutableListOf<PackageItem>()

    /**
     * Pages counted since the last placed ad. It is passed to requestAd and reset whenever
     * onScrolled places an ad or a fresh load starts.
     */
    private var placedAdCount = 0
    /**
     * Becomes true on the first Started event. Until then, NewItem events only show the spinner,
     * and Finished loads all section items at once.
     */
    private var feedLoaded = false

    /**
     * Turns packages into feed items and writes the resulting map into the shared item store,
     * keyed for this section.
     */
    private fun saveItems(items: List<PackageItem>) {
        ItemCache.buildItemMap(ItemUtils.feedItemsOf(items), savedOnly = false, section = section.sectionId)
                .let { FlipboardManager.instance.itemStore.putAll(it) }
    }

    /**
     * Returns the ad's index among content rows only: item view models, ads and carousels. Other
     * rows are skipped. For example, with [header, item, ad], the ad's content index is 1 while
     * its adapter index is 2.
     */
    private fun indexOfContent(adItem: AdItem<*>): Int {
        return feedAdapter.items
                .filter { it is ItemViewModel<*> || it is AdItem<*> || it is CarouselItem }
                .indexOf(adItem)
    }

    /**
     * Passed to requestAd as a function reference, so brand safety keys are computed from
     * lastVisiblePosition at the time the service asks for them.
     */
    private fun getBrandSafetyTargetingKeys(adResponseComplete: Boolean) =
            feedAdapter.getBrandSafetyKeys(lastVisiblePosition, adResponseComplete)

    /**
     * The adapter must hold an AdItem for this holder; first throws NoSuchElementException if none
     * matches.
     */
    private fun findAdForHolder(adHolder: FLAdManager.AdHolder): AdItem<*> {
        return feedAdapter.items
                .filterIsInstance<AdItem<*>>()
                .first { it.adHolder == adHolder }
    }

    // adapter position to placed ad holder
    private fun getPlacedAds(): TreeMap<Int, FLAdManager.AdHolder> {
        // A TreeMap keeps ad positions in ascending order, so the service sees them in adapter
        // order.
        val adsToUse = TreeMap<Int, FLAdManager.AdHolder>()
        feedAdapter.items.forEachIndexed { index, item ->
            (item as? AdItem<*>)?.adHolder?.let { adsToUse[index] = it }
        }
        return adsToUse
    }

    /**
     * Set when an ad request is blocked waiting for CCPA or GDPR consent. The consent bus
     * subscribers in onCreate clear it and retry loadAds.
     */
    private var adFetchPending = false

    /**
     * Turns one section item event into adapter and UI changes. Events come from the live bus and
     * from the replay of existing items.
     */
    private fun handleSectionState(event: Section.SectionItemEvent) {
        when (event) {
            is Section.SectionItemEvent.Started -> {
                feedLoaded = true
                // A fresh load, as opposed to load-more, clears rows, ads, position accounting and
                // floating views. Stale ad positions would otherwise point at the wrong rows.
                if (!event.isLoadMore) {
                    feedAdapter.clear()
                    feedService.discardAds(lastVisiblePosition)
                    lastVisiblePosition = -1
                    placedAdCount = 0
                    pagerWrapper.floatingViewCoordinator.clear()
                    feedService.reset()
                }
            }
            is Section.SectionItemEvent.MetadataUpdated -> {
                // A pending section update is applied before the header refreshes, so the header
                // shows the updated metadata.
                if (section.hasPendingUpdate) {
                    section.applyPendingUpdate()
                }
                navBar?.updateSection(section, relatedSection, relatedLinks, hasHeader)
            }
            is Section.SectionItemEvent.NewItem -> {
                // Invalid items are dropped because toValidItem returns null for them.
                if (feedLoaded) {
                    event.item.toValidItem()?.let {
                        feedAdapter.addItem(it)
                    }
                } else {
                    swipeRefresh.isRefreshing = true
                }
            }
            is Section.SectionItemEvent.Finished -> {
                swipeRefresh.isRefreshing = false
                // Covers a finish with no Started seen first: every current section item is added
                // at once.
                if (!feedLoaded) {
                    section.items.forEach { item -> item.toValidItem()?.let { feedAdapter.addItem(it) } }
                }
                // Opens the last item if it is marked preselected, at most once per model because
                // preselectedOpened is set first. A single-item section then finishes this
                // activity, so closing the item leaves no empty feed behind.
                section.items.lastOrNull()?.toValidItem()?.let { lastValidItem ->
                    if (lastValidItem.legacyItem.preselected && !model.preselectedOpened) {
                        model.preselectedOpened = true
                        openItem(lastValidItem, section, 0, activity = activity, viewOnly = true, rect = null,
                                pageIdentifier = model.carouselId)
                        activity.overridePendingTransition(0, 0)
                        if (section.items.size == 1) {
                            if (section.isSingleItemSection) {
                                activity.finish()
                            }
                        }
                    }
                }
                if (section.needsAdapterRefresh) {
                    feedAdapter.onSectionRefreshed()
                }
                // Viewed-item counting and the cache write happen when the load ends. The cache
                // write always runs; the counting runs only if the board is at the top.
                if (isAtTop()) {
                    refreshItems(feedAdapter.currentItems())
                }
                saveItems(feedAdapter.getItemsToCache(5))
            }
            is Section.SectionItemEvent.Failed -> {
                swipeRefresh.isRefreshing = false
                SnackbarUtil.show(rootView, activity, R.string.error_feed_failed_refresh_short, Snackbar.LENGTH_SHORT)
            }
            is Section.SectionItemEvent.Tracked -> {
                FeedEventReporter.report(section.feedType, section.remoteId, event.info, isTopSection)
            }
        }
    }

    /**
     * Records each valid item in a carousel or item package as viewed. It counts items as new if
     * their package was not in the previous snapshot. For example, a new carousel holding 3 valid
     * items adds 3. A loading row marks the end as reached. The snapshot is then replaced, so the
     * next call only counts what has appeared since.
     */
    private fun refreshItems(items: List<PackageItem>) {
        var newItemCount = 0
        items.forEach { item ->
            if (item is CarouselItem || item is ItemViewModel<*>) {
                ItemUtils.forEachValidItem(item) { vm ->
                    model.sectionStates[section]?.onItemViewed(section, vm.legacyItem, model.carouselId)
                    if (item !in pendingItems) {
                        newItemCount++
                    }
                }
            } else if (item is SectionLoadingItem) {
                model.sectionStates[section]?.setReachedEnd(true)
            }
        }
        model.sectionStates[section]?.addNewItemCount(newItemCount)
        pendingItems.clear()
        pendingItems.addAll(items)
    }

    private fun notifyMutedSourcesChanged() {
        feedAdapter.notifyMutedSourcesChanged()
    }

    /**
     * Does nothing until the list has a non-zero size, because the ad request needs the board size
     * in dp.
     */
    private fun loadAds(adResponseComplete: Boolean = false) {
        val boardWidth = recyclerView.width
        val boardHeight = recyclerView.height
        if (boardWidth > 0 && boardHeight > 0) {
            // While consent is pending, it only flags the request and returns. The consent
            // subscribers in onCreate call this method again when consent is ready.
            if (CcpaConsent.isAwaitingConsent()) {
                val adLog = FLAdManager.log
                if (adLog.isEnabled) {
                    Log.d(if (adLog == Logger.main) Logger.tag else "${Logger.tag}: ${adLog.name}",
                            "[${section.title}] Waiting for CCPA Consent to fetch ads")
                }
                adFetchPending = true
                return
            }

            if (GdprConsent.isAwaitingConsent()) {
                val adLog = FLAdManager.log
                if (adLog.isEnabled) {
                    Log.d(if (adLog == Logger.main) Logger.tag else "${Logger.tag}: ${adLog.name}",
                            "[${section.title}] Waiting for GDPR Consent to fetch ads")
                }
                adFetchPending = true
                return
            }

            val boardWidthDp = AndroidUtil.pxToDp(boardWidth, activity) // in dp
            // The height passed for ads leaves out the adapter header height.
            val boardHeightDp = AndroidUtil.pxToDp(boardHeight - feedAdapter.headerHeight, activity) // in dp

            feedService.requestAd(section, section.remoteId, boardWidthDp, boardHeightDp,
                    lastVisiblePosition, placedAdCount,
                    activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                    pagerWrapper.floatingViewCoordinator,
                    ::getBrandSafetyTargetingKeys,
                    adResponseComplete)
        }
    }

    /**
     * Stops further calls to fetchAdsFromPosition. It is set before the async load starts, so
     * scrolling can't start a second request while one is running.
     */
    private var adsExhausted = false
    /**
     * The recommended magazine placement once built, and the index it was built for. Later calls
     * retry the insert with this same pair.
     */
    private var placement: Placement? = null
    private var placementIndex: Int? = null

    /**
     * Without a placement, it loads recommended magazines once. If the position has not reached
     * the insert index yet, the flag is cleared so a later call asks again. Empty results or a
     * missing index stop all further attempts. With a placement, it retries insertPlacement. The
     * Boolean it returns becomes adsExhausted, so true ends the attempts.
     */
    private fun fetchAdsFromPosition(position: Int) {
        if (!adsExhausted) {
            val placeToTry = placement
            if (placeToTry == null) {
                adsExhausted = true
                disposables.add(
                        RecommendedMagazinesLoader
                                .subscribeRecommendedMagazines(section, position) { items: List<FeedItem>?, groupId: String?, insertIndex: Int? ->
                                    if (items?.isNotEmpty() == true && insertIndex != null) {
                                        // The placement is built only once the position has
                                        // reached its insert index. With insertIndex 8, position
                                        // 6 waits (6 + 1 < 8) and position 7 inserts at index 8.
                                        if (position + 1 >= insertIndex) {
                                            val feedItem = FeedItem().apply {
                                                type = "follow_discovery"
                                                feedType = "magazine"
                                                this.items = items
                                                itemInsertIndex = insertIndex
                                                id = groupId
                                            }
                                            val coreFollowDiscovery = feedItem.getValidCore(false)
                                            val discoveryItems = feedItem.items?.mapNotNull { item ->
                                                if (item.id == null) item.id = item.socialId
                                                item.toValidItem(true) as? SectionLinkItem<FeedItem>
                                            }?.toMutableList()

                                            if (coreFollowDiscovery != null && discoveryItems != null) {
                                                val newPlacement = Placement(FollowDiscoveryItem(coreFollowDiscovery, discoveryItems))
                                                placement = newPlacement
                                                placementIndex = insertIndex
                                                adsExhausted = feedAdapter.insertPlacement(insertIndex, newPlacement)
                                            }
                                        } else {
                                            adsExhausted = false
                                        }
                                    } else {
                                        adsExhausted = true
                                    }
                                })
            } else {
                adsExhausted = feedAdapter.insertPlacement(placementIndex, placeToTry)
            }
        }
    }

    /**
     * Called by the feed service with a fetched ad. The adapter places it based on visibleCount
     * and lastVisiblePosition. The trailing lambda drops the ad from the service. If the ad has
     * neither a fallback nor an impression reason, it then requests a replacement with
     * adResponseComplete true and logs an analytics event.
     */
    private fun tryToPlaceAd(adHolder: FLAdManager.AdHolder) {
        feedAdapter.placeAd(adHolder, visibleCount, lastVisiblePosition, pagerWrapper.floatingViewCoordinator) {
            feedService.dropAd(adHolder, section, pagerWrapper.floatingViewCoordinator)

            if (adHolder.fallbackAd == null && adHolder.ad.impressionReason == null) {
                // no fallback for the dropped ad: fetch a replacement right away
                FLAdManager.log.info("> Replace it with a new Ad, fetch a new ad right away ...")
                loadAds(adResponseComplete = true)
                Bundle().apply {
                    putString("content", adHolder.ad.sub_type)
                    putString("content_type", adHolder.ad.item?.type ?: "")
                    putString("method", "brand_safety_retry")
                }.let { FlipboardManager.instance.analytics.logEvent("brand_safety_ad_dropped", it) }
            }
        }
    }

    /**
     * Besides the base behavior, updates viewed and new-item counts and caches up to 5 items.
     */
    override fun resumeOrPauseSection() {
        super.resumeOrPauseSection()
        refreshItems(feedAdapter.currentItems())
        saveItems(feedAdapter.getItemsToCache(5))
    }

    override fun getFeedItems(): List<FeedItem> {
        return ItemUtils.feedItemsOf(feedAdapter.currentItems())
    }

    override fun getRootView(): View {
        return rootView
    }

    /**
     * Sets up scroll handling and every event subscription. Each is added to disposables and,
     * where bindTo is used, tied to a view. The initial load comes near the end, so the handlers
     * are already listening when it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pagerWrapper.initListeners()

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only when scrolling stops at the top does it save cached items and the top
                    // item's id as the restore position. It also tells ad holders the scroll has
                    // settled and tries the magazine placement.
                    if (isAtTop()) {
                        saveItems(feedAdapter.getItemsToCache(5))
                        // save new position
                        val top = feedAdapter.topItem
                        model.savedPositions[section] = top?.id
                        if (top != null) {
                            if (log.isEnabled) {
                                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}",
                                        "[${section.title}] save position at item: ${top.id} - ${top.legacyItem.title}")
                            }
                            recyclerView
                                    .viewHolders()
                                    .forEach {
                                        if (it is AdViewHolder) {
                                            it.onScrollSettled()
                                        }
                                    }
                        }

                        fetchAdsFromPosition(visibleCount + 1)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls that reach a new last visible position move the ad
                // accounting forward.
                if (dy > 0) {
                    val newPosition = layoutManager.findLastVisibleItemPosition()

                    if (newPosition > lastVisiblePosition) {
                        // Each ad the service places between the old and new positions is counted
                        // as placed. "no-ad" results have their impression tracked as skipped. A
                        // usage event is sent with the ad's content index, zero-based position and
                        // drift.
                        val adsToMap = feedService.getAdsToPlace(lastVisiblePosition, false, newPosition, true)
                        adsToMap.values.forEach { dfpAdResult ->
                            val ad = dfpAdResult.ad
                            model.sectionStates[section]?.onAdPlaced()
                            if (ad.ad_type == "no-ad") {
                                feedService.trackImpression(dfpAdResult.ad,
                                        dfpAdResult.ad.impression_tracking_urls,
                                        FLAdManager.AdStatus.SKIPPED)
                            }
                            val adItem = findAdForHolder(dfpAdResult)
                            val itemPosition = indexOfContent(adItem)
                            val drift = adItem.drift
                            UsageHelper.submitAdPlacement(section, itemPosition, dfpAdResult.ad.position - 1, drift, dfpAdResult.ad)
                            if (log.isEnabled) {
                                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}",
                                        "Ad placement usage event: Ad ${ad.position - 1} at index $itemPosition, minPagesBeforeShown: ${ad.min_items_before_shown}, drift: $drift")
                            }
                        }
                        // Page counting restarts after the highest placed ad. For example, with
                        // lastVisiblePosition 5, newPosition 9 and an ad placed at 7, the count
                        // resets to 0 and then adds pages from positions 8 to 9. With no ad placed
                        // it adds pages from 6 to 9. coerceAtMost keeps the start no higher than
                        // newPosition.
                        val maxPositionPlaced = adsToMap.keys.lastOrNull() ?: -1
                        if (maxPositionPlaced > -1) {
                            placedAdCount = 0
                        }
                        val listItems = feedAdapter.items.subList(
                                (max(maxPositionPlaced, lastVisiblePosition) + 1).coerceAtMost(newPosition),
                                newPosition + 1)
                        placedAdCount += ItemUtils.countPages(listItems)
                        lastVisiblePosition = newPosition

                        loadAds(adResponseComplete = false)
                    }
                }
            }
        })
        // On returning to the foreground, it restarts an expired section state and removes ads the
        // service discards beyond lastVisiblePosition from the adapter.
        disposables.add(
                AppStateHelper.events
                        .filter { it is AppStateEvent.Foreground }
                        .doOnNext {
                            if (model.sectionStates[section]?.isExpired() == true) {
                                model.sectionStates[section]?.restart(section, navFrom)
                            }
                            val droppedAdIndices = feedService.discardAds(lastVisiblePosition)
                            feedAdapter.removeAds(droppedAdIndices)
                        }
                        .bindTo(recyclerView)
                        .subscribe())

        // Follow and unfollow changes made elsewhere are reflected in the adapter's section rows.
        disposables.add(FlipboardManager.instance.user.eventBus.events().ioToMain()
                .doOnNext {
                    when (it) {
                        is User.SectionChanged -> feedAdapter.updateSection(it.section, it.update)
                        is User.SectionRemoved -> feedAdapter.removeSection(it.section)
                    }
                }
                .bindTo(rootView)
                .subscribeWith(ObserverAdapter<User.SectionEvent>()))

        disposables.add(section.itemEventBus.events().ioToMain()
                .doOnNext {
                    // A new load removes the saved restore position before the event is handled.
                    if (it is Section.SectionItemEvent.Started) model.savedPositions.remove(section)
                    handleSectionState(it)
                }
                .doOnError { error: Throwable ->
                    swipeRefresh.isRefreshing = false
                    SnackbarUtil.show(rootView, activity, R.string.error_feed_failed_refresh_short, Snackbar.LENGTH_SHORT)
                    CrashReporter.logException(error, "Error occurred during NGL feed processing")
                }
                .bindTo(rootView)
                .subscribeWith(ObserverAdapter<Section.SectionItemEvent>()))

        // Only the "thanks" feed reloads when a thanks arrives.
        if (section.feedType == "thanks") {
            disposables.add(ThanksHelper.eventBus.events().ioToMain()
                    .doOnNext {
                        if (it is ThanksReceived) {
                            refreshSection(section, false)
                        }
                    }
                    .bindTo(recyclerView)
                    .subscribe())
        }

        val position = model.savedPositions[section]
        // With no saved position, a non-static feed starts a refresh; its Boolean result sets the
        // spinner. Otherwise the existing items are replayed through handleSectionState. After
        // Finished, the list scrolls to the saved item's index, if a position was saved.
        if (position == null && !section.isStaticFeed) {
            swipeRefresh.isRefreshing = refreshSection(section, false)
        } else {
            if (log.isEnabled) {
                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}",
                        "[${section.title}] try restore position at item: $position")
            }
            disposables.add(section.getExistingItems().ioToMain()
                    .doOnNext { event ->
                        handleSectionState(event)

                        if (position == null) return@doOnNext

                        if (event is Section.SectionItemEvent.Finished) {
                            val foundPosition = feedAdapter.indexOfItem(position)
                            if (log.isEnabled) {
                                Log.d(if (log == Logger.main) Logger.tag else "${Logger.tag}: ${log.name}",
                                        "[${section.title}] item found; restoring position to: $position")
                            }
                            recyclerView.scrollToPosition(foundPosition)
                        }
                    }
                    .bindTo(rootView)
                    .subscribeWith(ObserverAdapter<Section.SectionItemEvent>())
            )
        }

        // When consent becomes ready, a request blocked in loadAds is sent. Clearing
        // adFetchPending first keeps the two consent buses from sending it twice.
        disposables.add(CcpaConsent.consentReadyBus.events().observeOnMain()
                .doOnNext {
                    if (adFetchPending) {
                        val adLog = FLAdManager.log
                        if (adLog.isEnabled) {
                            Log.d(if (adLog == Logger.main) Logger.tag else "${Logger.tag}: ${adLog.name}",
                                    "[${section.title}] consent ready is called, fetch an Ad")
                        }
                        adFetchPending = false
                        loadAds(adResponseComplete = false)
                    }
                }
                .doOnError { throwable -> CrashReporter.logException(throwable, null) }
                .subscribe())

        disposables.add(GdprConsent.consentReadyBus.events().observeOnMain()
                .doOnNext {
                    if (adFetchPending) {
                        val adLog = FLAdManager.log
                        if (adLog.isEnabled) {
                            Log.d(if (adLog == Logger.main) Logger.tag else "${Logger.tag}: ${adLog.name}",
                                    "[${section.title}] GDPR consent ready is called, fetch an Ad")
                        }
                        adFetchPending = false
                        loadAds(adResponseComplete = false)
                    }
                }
                .doOnError { throwable -> CrashReporter.logException(throwable, null) }
                .subscribe())
    }

    /**
     * Ads are discarded while the service is still alive, then the service is released, then the
     * base class tears down.
     */
    override fun onDestroy() {
        feedService.discardAds(lastVisiblePosition)
        feedService.release()
        super.onDestroy()
    }

    override fun getLayoutManager(): LinearLayoutManager {
        return layoutManager
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    override fun createSectionState(): SectionStateStore {
        return sectionState
    }

    /**
     * Load-more here only updates the viewed and new-item counts from the current adapter items.
     */
    override fun loadMore() {
        refreshItems(feedAdapter.currentItems())
    }

    /**
     * Callbacks for an ad being viewed, clicked, hidden or dismissed. The click callback also
     * receives the clicked view.
     */
    interface AdActionListener {
        fun onAdViewed(ad: Ad)

        fun onAdClicked(ad: Ad, view: View)

        fun onAdHidden(ad: Ad)

        fun onAdDismissed(ad: Ad)
    }

    companion object {
        /**
         * Used for position-restore and ad-placement logs. Consent and replacement logs use the ad
         * manager's own logger.
         */
        private val log = Logger.create("curated package")
    }
}
