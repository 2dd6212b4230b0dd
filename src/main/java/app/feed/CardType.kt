/*
 * Keeps rows, a flat list of PackageItem, as the single source for the RecyclerView: addItem
 * appends through rowsOf and franchiseRows, while placeAd, insertPlacement, removeAds and
 * notifyMutedSourcesChanged edit it in place, each followed by the matching notify call. The first
 * addItem on an empty list puts a SectionLoadingItem in, and later insertions go at or below
 * rows.size - 1, so that row stays last. View types are Kind.Value ordinals, plus one extra number
 * for the loading row. The remaining helpers read positions from the LinearLayoutManager to report
 * what is on screen or to choose ad slots.
 */
package app.feed

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.gui.FloatingViewCoordinator
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.FollowDiscoveryItem
import flipboard.model.FranchiseItem
import flipboard.model.NglFeedConfig
import flipboard.model.SectionCoverItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.model.VideoItem
import flipboard.model.VideoUrlItem
import flipboard.service.FLAdManager
import flipboard.service.FeedService
import flipboard.service.Section
import flipboard.service.ads.DfpCompanionAdResult
import flipboard.service.refreshSection
import flipboard.space.common.SpaceHelper
import flipboard.util.SectionItemActions

/**
 * The adapter of a section feed: turns the section's items into rows (headers, cards, groups,
 * carousels, ads) and each row into the card its kind calls for. The last row loads the next
 * page when it comes into view.
 */
class CardType(
    private val activity: FlipboardActivity,
    private val layoutManager: LinearLayoutManager,
    feedService: FeedService,
    private val section: Section,
    relatedSection: Section?,
    relatedLinks: List<ValidSectionLink>?,
    spaceHelper: SpaceHelper?,
    private val actionHandler: SectionItemActions,
    private val adLoader: AdLoader,
    nglFeedConfig: NglFeedConfig,
    private val isTopSection: Boolean,
    private val screenDensity: Float,
    private val pageHeight: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types are these ordinals and LOADING_TYPE is one past the last, so adding a value moves
     * LOADING_TYPE along with it.
     */
    object Kind {
        enum class Value {
            DIVIDER, FEED_HEADER_MAGAZINE, FEED_HEADER_PACKAGE, FEED_HEADER_PROFILE, FEED_HEADER_TOPIC,
            FEED_HEADER_COMMUNITY, FEED_HEADER_TODAY, FEED_ACTIONS, FOLLOW_DISCOVERY, FRANCHISE_CAROUSEL,
            FRANCHISE_SINGLE, GROUP_HEADER, ITEM_HOME_CAROUSEL_COVER, ITEM_INTRO, ITEM_SECTION,
            ITEM_SECTION_STORYBOARD, ITEM_POST_SMALL, ITEM_POST_MEDIUM, ITEM_POST_LARGE, ITEM_POST_FULL_PAGE,
            ITEM_STATUS_SMALL, ITEM_STATUS_MEDIUM, ITEM_STATUS_SECTION, ITEM_VIDEO_SMALL, ITEM_VIDEO_MEDIUM,
            ITEM_IMAGE, ITEM_IMAGE_FULL_PAGE, AD_MRAID, AD_VAST, AD_CONSTRUCTED_NATIVE, AD_CONSTRUCTED_NATIVE_DFP,
            AD_CONSTRUCTED_NATIVE_STORYBOARD, AD_SHADOW, AD_MRAID_FULL_PAGE, AD_NO_AD, SPONSOR_HEADER, HIDDEN_ITEM,
            SEE_MORE
        }
    }

    /**
     * Backs every adapter callback; each change is followed by a notify call so RecyclerView's
     * positions stay in step with it.
     */
    private val rows = mutableListOf<PackageItem>()
    /**
     * Returns rows itself as a read-only List, not a copy, so a caller sees later changes.
     */
    val items: List<PackageItem>
        get() = rows

    /** Content cards get a gap below them; headers, dividers and empty rows sit flush. */
    val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // getChildAdapterPosition gives NO_POSITION, -1, for a view being removed, and
            // getOrNull turns that into null so no offset is added.
            val row = rows.getOrNull(parent.getChildAdapterPosition(view))
            if (row is ItemViewModel<*> || row is CarouselItem || row is CoverPackageItem) {
                // At density 3.0 the gap is 24 px.
                outRect.bottom = (8 * screenDensity).toInt()
            }
        }
    }

    /** Height of the feed's header row, 0 when the feed has none on screen. */
    val headerHeight: Int
        get() = if (rows.firstOrNull() is AbstractSectionCover || rows.firstOrNull() is SectionHeaderItem) {
            // Also 0 when the header row has scrolled out and has no view.
            layoutManager.findViewByPosition(0)?.height ?: 0
        } else 0

    /** The first item on screen, whose id is saved to restore the position. */
    val topItem: ValidItem<FeedItem>?
        get() = rows.drop(layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0))
            .firstNotNullOfOrNull { (it as? ItemViewModel<*>)?.item }

    /** Full-page cards snap to the middle of the list once scrolling stops. */
    private val snapHelper = CenterSnapHelper { child -> layoutManager.getItemViewType(child) in FULL_PAGE_TYPES }

    /**
     * The snap helper needs the RecyclerView itself, so it is attached here rather than at
     * construction.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun getItemCount() = rows.size

    /**
     * The loading row is declared as a DIVIDER, so it is told apart by its class and given
     * LOADING_TYPE instead.
     */
    override fun getItemViewType(position: Int): Int = rows[position].let {
        if (it is SectionLoadingItem) LOADING_TYPE else it.viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADING_TYPE) return LoadingViewHolder(parent)
        // viewType is an ordinal produced by getItemViewType, so indexing values() maps it back;
        // several kinds share one holder class.
        val holder = when (Kind.Value.values()[viewType]) {
            Kind.Value.DIVIDER -> DividerViewHolder(parent)
            Kind.Value.FEED_HEADER_MAGAZINE, Kind.Value.FEED_HEADER_PACKAGE, Kind.Value.FEED_HEADER_PROFILE,
            Kind.Value.FEED_HEADER_TOPIC, Kind.Value.FEED_HEADER_COMMUNITY -> MagazineCoverViewHolder(parent, actionHandler)
            Kind.Value.FEED_HEADER_TODAY -> TodayTabHeaderViewHolder(parent)
            Kind.Value.FOLLOW_DISCOVERY -> MagazineCarouselViewHolder.create(parent, actionHandler)
            Kind.Value.FRANCHISE_CAROUSEL -> FranchiseCarouselViewHolder(parent, section, actionHandler)
            Kind.Value.GROUP_HEADER -> GroupHeaderViewHolder(parent, actionHandler)
            Kind.Value.SEE_MORE -> SeeMoreViewHolder(parent, actionHandler)
            Kind.Value.ITEM_HOME_CAROUSEL_COVER -> SectionCoverHolder(parent, section, actionHandler)
            Kind.Value.ITEM_SECTION -> SectionItemViewHolder(section, parent, actionHandler)
            Kind.Value.HIDDEN_ITEM -> HiddenItemViewHolder(parent)
            // Every ad kind, shadow and no-ad rows included, uses AdViewHolder, which leaves the
            // card empty when there is no ad to show.
            Kind.Value.AD_MRAID, Kind.Value.AD_VAST, Kind.Value.AD_CONSTRUCTED_NATIVE, Kind.Value.AD_CONSTRUCTED_NATIVE_DFP,
            Kind.Value.AD_CONSTRUCTED_NATIVE_STORYBOARD, Kind.Value.AD_SHADOW, Kind.Value.AD_MRAID_FULL_PAGE,
            Kind.Value.AD_NO_AD -> AdViewHolder(parent, adLoader)
            else -> PostItemViewHolder(section, parent, actionHandler)
        }
        // Full-page cards take pageHeight instead of their own layout height; AdLoader reads this
        // positive height to give an MRAID ad a match-parent web view.
        if (viewType in FULL_PAGE_TYPES) {
            holder.itemView.layoutParams.height = pageHeight
        }
        return holder
    }

    /**
     * The loading row's holder is not a FeedItemViewHolder and has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FeedItemViewHolder)?.bind(rows[position], section)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The last row coming into view asks for the next page; it shows a spinner while one loads.
        if (holder is LoadingViewHolder) {
            // This runs each time the row reattaches, so the spinner hides again once
            // refreshSection returns false.
            holder.spinner.isVisible = refreshSection(section, true)
        }
    }

    /**
     * The loading row goes too, so the next addItem creates it again.
     */
    fun clear() {
        rows.clear()
        notifyDataSetChanged()
    }

    /** Adds the rows of one item of the section's stream, above the loading row. */
    fun addItem(item: ValidItem<FeedItem>) {
        // A filtered item adds nothing, not even the loading row.
        if (section.isItemFiltered(item.legacyItem)) return
        // Creating the loading row first lets every later insertion go just above it.
        if (rows.isEmpty()) {
            rows.add(SectionLoadingItem())
            notifyItemInserted(0)
        }
        val newRows = rowsOf(item, false)
        // With rows [loading] this is 0, so the new rows land before the loading row; with five
        // rows it is 4.
        val at = rows.size - 1
        rows.addAll(at, newRows)
        notifyItemRangeInserted(at, newRows.size)
    }

    /**
     * Maps one stream item to its rows; inGroup is true only for items nested in a franchise.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rowsOf(item: ValidItem<FeedItem>, inGroup: Boolean): List<PackageItem> = when (item) {
        is SectionLinkItem<*> -> listOf(SectionItem(item as SectionLinkItem<FeedItem>, inGroup))
        is FollowDiscoveryItem<*> -> listOf(FollowDiscoveryCarouselItem(item as FollowDiscoveryItem<FeedItem>))
        // A top section's cover is the Today header; any other section shows its own cover.
        is SectionCoverItem<*> -> listOf(if (isTopSection) SectionHeaderItem(item as SectionCoverItem<FeedItem>)
        else MagazineCoverHeaderItem(item as SectionCoverItem<FeedItem>, section.isMagazine))
        is FranchiseItem<*> -> franchiseRows(item as FranchiseItem<FeedItem>)
        is VideoItem<*>, is VideoUrlItem<*>, is AudioItem<*> -> listOf(ItemViewModel(Kind.Value.ITEM_VIDEO_MEDIUM, item, inGroup))
        else -> listOf(ItemViewModel(if (item.legacyItem.isStatus()) Kind.Value.ITEM_STATUS_MEDIUM else Kind.Value.ITEM_POST_MEDIUM, item, inGroup))
    }

    /**
     * In a top section a group of three or more becomes a cover of its first three items. Any other
     * group is a carousel when it holds only section links, else a header over its items; a
     * "see more" row follows when the group links to a section, and a divider closes it.
     */
    private fun franchiseRows(franchise: FranchiseItem<FeedItem>): List<PackageItem> {
        val children = franchise.items
        // Only the first three children are kept, so a fourth child of a top-section group is not
        // shown; a top-section group of two takes the header path below.
        if (isTopSection && children.size >= 3) {
            return listOf(CoverPackageItem(children.take(3).map { CoverItem(it) }))
        }
        val group = mutableListOf<PackageItem>()
        // all is true on an empty list, so the isNotEmpty check sends an empty group to the
        // placeholder header rather than an empty carousel.
        if (children.isNotEmpty() && children.all { it is SectionLinkItem<*> }) {
            group += FranchiseCarouselItem(franchise, children)
        } else {
            group += GroupHeaderItem(franchise, franchise.title, franchise.legacyItem.description, children.isEmpty())
            // Children go back through rowsOf with inGroup true, so a nested franchise adds its
            // own header, rows and divider inside this group.
            children.forEach { group += rowsOf(it, true) }
        }
        if (franchise.sectionLink != null) {
            group += FranchiseSeeMoreItem(franchise)
        }
        group += PackageItem(Kind.Value.DIVIDER, false, false, false)
        return group
    }

    /** The section reloaded its items in place, so every row is bound again. */
    fun onSectionRefreshed() {
        // notifyDataSetChanged gives up item animations and rebinds every visible holder.
        notifyDataSetChanged()
    }

    /** The rows on screen. */
    fun currentItems(): List<PackageItem> {
        val first = layoutManager.findFirstVisibleItemPosition()
        // Clamped to the last row because the layout can still report a position past a row just
        // removed.
        val last = minOf(layoutManager.findLastVisibleItemPosition(), rows.size - 1)
        // Both positions are -1 when nothing is laid out; the copy detaches the result from rows,
        // unlike a bare subList.
        return if (first < 0 || last < first) emptyList() else rows.subList(first, last + 1).toList()
    }

    /** Up to [count] rows from the first one on screen. */
    fun getItemsToCache(count: Int): List<PackageItem> =
        rows.drop(layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)).take(count)

    /** Rows whose items the user has since hidden or muted give way to a hidden-item row. */
    fun notifyMutedSourcesChanged() {
        // Rows are replaced in place, so the row count and every position stay the same and
        // notifyItemChanged suffices.
        rows.forEachIndexed { position, row ->
            if (row is ItemViewModel<*> && section.isItemFiltered(row.item.legacyItem)) {
                rows[position] = HiddenItem(row, position)
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Source URLs of the stories just below the last row seen, where the next ad goes, for the ad
     * network's brand-safety check. A replacement for a dropped ad looks one row further down.
     */
    fun getBrandSafetyKeys(lastVisiblePosition: Int, adResponseComplete: Boolean): List<String> =
        rows.drop(lastVisiblePosition.coerceAtLeast(0) + if (adResponseComplete) 2 else 1)
            .filterIsInstance<ItemViewModel<*>>().take(3).mapNotNull { it.item.legacyItem.sourceURL }

    /**
     * Inserts the placement's carousel at [index]; false while the feed is still shorter than that,
     * so the caller tries again later.
     */
    fun insertPlacement(index: Int?, placement: Placement): Boolean {
        // A null index means there is nothing to place, which counts as done.
        if (index == null) return true
        // The index must lie at or before the loading row: with 5 rows, index 4 is accepted and
        // lands above it, while 5 is refused.
        if (index > rows.size - 1) return false
        rows.add(index, FollowDiscoveryCarouselItem(placement.item))
        notifyItemInserted(index)
        return true
    }

    /**
     * Places an ad one screen below the last row seen and never on screen. An invalid or expired
     * ad is dropped instead, and [onDropped] runs.
     */
    fun placeAd(adHolder: FLAdManager.AdHolder, visibleCount: Int, lastVisiblePosition: Int,
                floatingViewCoordinator: FloatingViewCoordinator, onDropped: () -> Unit) {
        val ad = adHolder.ad
        // Only DfpCompanionAdResult holders are placed; any other holder is dropped just like an
        // invalid or expired ad.
        if (adHolder !is DfpCompanionAdResult || !ad.isValid() || ad.isExpired(System.currentTimeMillis())) {
            onDropped()
            return
        }
        // A no-ad response still takes a slot as a shadow row, which AdViewHolder shows empty.
        val adItem: AdItem<DfpCompanionAdResult> = if (ad.isNoAd()) AdShadowItem(adHolder) else AdMraidItem(adHolder)
        // Last visible row 10 with 6 rows on screen gives intended 16; the coercions keep it at
        // least one row past position 0.
        val intended = lastVisiblePosition.coerceAtLeast(0) + visibleCount.coerceAtLeast(1)
        // The slot is pushed past the last row on screen, then clamped to rows.size - 1 so it
        // lands above the loading row: intended 16, last visible 18 and 30 rows give 19, while
        // with 12 rows the result is 11.
        val position = maxOf(intended, layoutManager.findLastVisibleItemPosition() + 1).coerceAtMost(maxOf(rows.size - 1, 0))
        // Drift is 3 in the first example and negative, 11 - 16 = -5, when the clamp moved the ad
        // up.
        adItem.drift = position - intended
        rows.add(position, adItem)
        notifyItemInserted(position)
    }

    /** Removes the ads at these positions, given from the highest down. */
    fun removeAds(positions: List<Int>) {
        // Removing from the highest position down keeps the lower positions valid; sorting here
        // makes that hold whatever order they arrive in, and positions holding no ad are skipped.
        positions.sortedDescending().forEach { position ->
            if (rows.getOrNull(position) is AdItem<*>) {
                rows.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    /** A section's follow state changed: the rows that link to it show it again. */
    fun updateSection(changed: Section, update: Any?) {
        // Every row is scanned because several rows can link to the same section.
        rows.forEachIndexed { position, row ->
            if (linksTo(row, changed)) notifyItemChanged(position)
        }
    }

    /**
     * A removed section rebinds the same rows that a follow change would.
     */
    fun removeSection(removed: Section) = updateSection(removed, null)

    /**
     * Matched by remoteId, so two Section objects for the same remote section count as one.
     */
    private fun linksTo(row: PackageItem, target: Section): Boolean = when (row) {
        is SectionItem -> row.item.sectionLink.remoteId == target.remoteId
        is FollowDiscoveryCarouselItem -> row.items.any { it.sectionLink.remoteId == target.remoteId }
        is CarouselItem -> row.getItems().any { (it as? SectionLinkItem<*>)?.sectionLink?.remoteId == target.remoteId }
        else -> false
    }

    /** Position of the row showing the item with this id, -1 when none does. */
    fun indexOfItem(id: String): Int = rows.indexOfFirst { (it as? ItemViewModel<*>)?.item?.id == id }

    /**
     * A centered ProgressBar built in code; it is not a FeedItemViewHolder, so onBindViewHolder
     * skips it.
     */
    private class LoadingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }) {
        val spinner = ProgressBar(parent.context)

        init {
            (itemView as FrameLayout).addView(spinner, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    /**
     * Shows fixed text, so bind has nothing to fill in for any row.
     */
    private class HiddenItemViewHolder(parent: ViewGroup) : FeedItemViewHolder(TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setText(StringRes.feed_item_hidden)
    }) {
        override fun bind(packageItem: PackageItem, section: Section) {}
    }

    companion object {
        /**
         * One past the last ordinal, so it never clashes with a Kind view type.
         */
        private val LOADING_TYPE = Kind.Value.values().size
        /**
         * Stored as ordinals so they compare directly with the raw view type ints the adapter
         * receives.
         */
        private val FULL_PAGE_TYPES = setOf(Kind.Value.AD_MRAID_FULL_PAGE.ordinal, Kind.Value.ITEM_POST_FULL_PAGE.ordinal,
            Kind.Value.ITEM_IMAGE_FULL_PAGE.ordinal)

        /** Group headers stay at the top while their group scrolls under them. */
        fun isSticky(viewType: Int): Boolean = viewType == Kind.Value.GROUP_HEADER.ordinal
    }
}
