/*
 * Shows the playable videos of a section that come after the current item in its own vertical
 * RecyclerView, and plays the one tapped. Nothing loads until subscribe is called. subscribe
 * listens to the section's item events: it appends load-more items one by one and rebuilds the
 * whole list on a Finished event that is not a load-more. It then fills the list at once or starts
 * a load. updateCurrentItem rebuilds around a new item and scrolls to the top, and unsubscribe
 * stops the listener.
 */
package flipboard.activities

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorRes
import app.res2.DimenValues
import app.res2.StringRes
import app.util.formatString
import app.toolkit.nullIfEmpty
import app.toolbox.observeOnMain
import app.toolkit.resolveColor
import app.util.rx.ObserverAdapter
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoUrlItem
import flipboard.model.toVideoItem
import flipboard.service.ConfigManager
import flipboard.service.Section
import flipboard.service.SectionLoader
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SectionItemActions
import flipboard.util.VideoUtil
import flipboard.util.bindTo
import io.reactivex.rxjava3.disposables.Disposable

class SectionVideoController(
    private val activity: FlipboardActivity,
    private val originSection: Section,
    private val parentSection: Section?,
    private val navFrom: String,
    private var currentItem: FeedItem?
) {
    private var disposable: Disposable? = null
    /**
     * Items come from parentSection when given. originSection is still used for the playback section
     * id.
     */
    private val section = if (parentSection == null) originSection else parentSection
    private val adapter: VideoListAdapter

    val recyclerView = RecyclerView(activity).apply {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        setBackgroundColor(resolveColor(activity, ColorRes.background))
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        addItemDecoration(DividerDecoration())
    }

    /**
     * Declared after recyclerView because it takes it as contentView; the adapter shares this
     * handler for its rows.
     */
    private val actionHandler = SectionItemActions(
        activity,
        section,
        boardModel = null,
        feedItem = null,
        contentView = recyclerView,
        onClose = null,
        navContext = "media_player"
    )

    /**
     * Runs after the property initializers above, so actionHandler and recyclerView already exist;
     * adapter is assigned here because its click callback calls playVideo.
     */
    init {
        adapter = VideoListAdapter(actionHandler, onClickVideo = { item ->
            playVideo(item)
        })
        recyclerView.setAdapter(adapter)
    }

    fun subscribe() {
        val observer = ObserverAdapter<Section.SectionItemEvent>()
        section.itemEventBus.events()
            .observeOnMain()
            .doOnNext { event ->
                if (event is Section.SectionItemEvent.NewItem) {
                    // Only load-more items are appended one at a time. An item that is filtered or
                    // equal to currentItem is dropped, and a group item is expanded into its
                    // children, each kept only if videoUrlFor accepts it.
                    if (event.isLoadMore) {
                        if (!section.isItemFiltered(event.item) && event.item != currentItem) {
                            (event.item.items ?: listOf(event.item)).forEach {
                                // return@forEach skips just this child and goes on with the next
                                // one.
                                adapter.addItem(videoUrlFor(it) ?: return@forEach)
                            }
                        }
                    }
                } else if (event is Section.SectionItemEvent.Finished && !event.isLoadMore) {
                    loadVideos()
                }
            }
            .bindTo(recyclerView)
            .subscribeWith(observer)
        disposable = observer

        // This fills from items already loaded, or starts a load whose Finished event fills the
        // list.
        updateVideos()
    }

    fun unsubscribe() {
        disposable?.dispose()
    }

    fun updateCurrentItem(currentItem: FeedItem?) {
        this.currentItem = currentItem
        updateVideos()
        recyclerView.scrollToPosition(0)
    }

    private fun loadVideos() {
        val videoItems = section.items
            .flatMap {
                it.items ?: listOf(it)
            }

        // indexOf gives -1 when currentItem is null or absent, so the sublist starts at 0 and
        // every item is used; with currentItem at index 2 of 5 flattened items, only indices 3 and
        // 4 remain.
        val afterCurrentItems = videoItems.subList(videoItems.indexOf(currentItem) + 1, videoItems.size)
        val videoUrlItems = afterCurrentItems.mapNotNull {
            if (section.isItemFiltered(it)) null else videoUrlFor(it)
        }

        // Uses the format string with the section title when the title is non-empty, else the
        // generic more-videos string.
        var headerTitle = section.title
            ?.nullIfEmpty()
            ?.let { formatString(activity.getString(StringRes.more_videos_from_format), it) }
            ?: activity.getString(StringRes.more_videos)

        adapter.setItems(currentItem, videoUrlItems, headerTitle)
    }

    /**
     * Accepts an item only if toVideoItem yields a VideoUrlItem whose URL has a path, whose source
     * domain is not exactly youtube.com, and whose path ends with a configured extension. Only the
     * path is checked, so a query string does not affect the match.
     */
    private fun videoUrlFor(item: FeedItem): VideoUrlItem<FeedItem>? {
        return (item.toVideoItem(false) as? VideoUrlItem<FeedItem>)
            ?.takeIf {
                val u = Uri.parse(it.videoUrl)
                val urlPath = u?.path
                urlPath != null &&
                        it.sourceDomain != "youtube.com" &&
                        ConfigManager.getConfig().allowedVideoFileExtensions.any { extension ->
                            urlPath.endsWith(extension)
                        }
            }
    }

    /**
     * Empty items means nothing has loaded yet, so a load is started instead of building an empty
     * list.
     */
    private fun updateVideos() {
        if (section.items.isEmpty()) {
            // The list is filled later, when the Finished event arrives.
            SectionLoader.load(section, false)
        } else {
            loadVideos()
        }
    }

    private fun playVideo(item: ValidItem<FeedItem>) {
        VideoUtil.playVideo(
            activity,
            originSection.remoteId,
            parentSection?.remoteId,
            item.id,
            item.legacyItem,
            navFrom,
            true,
            true,
            UsageEvent.PlaybackStartMethodData.item.name
        )
    }

    /**
     * Rows for which parent.getChildAdapterPosition returns 0 get no top offset. All other rows get dividerHeight, and
     * the divider is drawn into that gap.
     */
    inner class DividerDecoration : RecyclerView.ItemDecoration() {
        private val dividerHeight = activity.resources.getDimensionPixelSize(DimenValues.divider_height)
        private val dividerPaint = Paint().apply {
            color = resolveColor(activity, ColorRes.divider)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, if (parent.getChildAdapterPosition(view) == 0) 0 else dividerHeight, 0, 0)
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            (0 until parent.childCount).forEach { i ->
                val child = parent.getChildAt(i)
                // Adapter position 0 gets no offset, and a view with no adapter position (-1) gets
                // an offset but no bar. The full-width bar ends at the child's top minus its top
                // margin: top 300, margin 0 and height 2 fill 298 to 300.
                if (parent.getChildAdapterPosition(child) > 0) {
                    val left = 0f
                    val right = parent.width.toFloat()
                    val bottom = child.top - (child.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat()
                    val top = bottom - dividerHeight.toFloat()
                    canvas.drawRect(left, top, right, bottom, dividerPaint)
                }
            }
        }
    }
}
