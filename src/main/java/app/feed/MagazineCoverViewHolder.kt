/*
 * View holder for a magazine or section cover header. On bind it fills the image, title, subtitle,
 * contributors and up to four metrics from a cover header item. Contributors are first set from
 * the bound section. They are refreshed whenever the view, while attached, receives a loaded event
 * for the same section id. Metrics come from the item's cached commentary while it is still fresh,
 * and otherwise from an asynchronous commentary fetch applied on the main thread. The bound cover
 * item is state shared by bind, the event stream and the fetch callback.
 */
package app.feed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ext.getColor
import app.toolbox.ioToMain
import app.toolbox.rx.SimpleObserver
import app.util.setTextOrHide
import app.res2.R
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.FLMediaView
import flipboard.gui.MetricBar
import flipboard.gui.section.ItemDisplayUtil
import flipboard.model.FeedItem
import flipboard.model.Metric
import flipboard.model.SectionCoverItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import flipboard.util.SectionItemActions
import flipboard.util.TextFormatter
import flipboard.util.bindTo

internal class MagazineCoverViewHolder(parent: ViewGroup, private val actionHandler: SectionItemActions) : FeedItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_header_magazine, parent, false)), ActivePageRecyclerViewWrapper.VisibilityAware {
    private val imageContainer = itemView.findViewById<View>(R.id.feed_header_magazine_image_container)
    private val headerImage: FLMediaView = itemView.findViewById(R.id.feed_header_magazine_image)
    private val titleView: TextView = itemView.findViewById(R.id.feed_header_magazine_title)
    private val authorView: TextView = itemView.findViewById(R.id.feed_header_magazine_author)
    private val subtitleView: TextView = itemView.findViewById(R.id.feed_header_magazine_subtitle)
    private val metricBar: MetricBar = itemView.findViewById(R.id.feed_header_magazine_metric_bar)
    /**
     * Set in bind. The event filter and the fetch callback read it later, so an event arriving
     * before the first bind would throw.
     */
    private lateinit var coverItem: SectionCoverItem<FeedItem>

    init {
        val context: Context = itemView.context
        // The color is set once here, since bind never changes it.
        metricBar.setUnselectedTextColor(getColor(context, R.color.gray_dark))
        authorView.setOnClickListener { actionHandler.showContributors() }
        // Every attach adds a new subscription, and detaching removes nothing here.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Each refresh uses the loaded section from the event, not the section passed to
                // bind. distinctUntilChanged drops an event equal to the one just before it.
                Section.sectionEventsBus.events()
                        .filter { it is Section.Event.Loaded && it.section.sectionId == coverItem.sectionId }
                        .distinctUntilChanged()
                        .map { ItemDisplayUtil.getContributors(it.section, coverItem.legacyItem) }
                        .ioToMain()
                        .doOnNext { contributors ->
                            authorView.setTextOrHide(TextFormatter.contributorsText(contributors, itemView.context))
                        }
                        .bindTo(itemView)
                        .subscribe(SimpleObserver())
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    private fun updateMetrics(metrics: List<Metric>) {
        // Shows at most the first four metrics. For example, six metrics show the first four and
        // two show both. The predicate returns false for every metric.
        metricBar.setMetrics(metrics.subList(0, metrics.size.coerceAtMost(4))) { false }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        packageItem as MagazineCoverHeaderItem
        coverItem = packageItem.coverItem
        val context = itemView.context
        // The image appears only for a non-magazine cover with an original URL. If loading fails,
        // the loading placeholder drawable is shown instead.
        if (!packageItem.isMagazine && packageItem.image?.originalURL != null) {
            imageContainer.visibility = View.VISIBLE
            ImageLoader.with(context).load(packageItem.image?.originalURL).into(headerImage)
                    .bindTo(itemView)
                    .ioToMain()
                    .doOnError { headerImage.setImageResource(R.drawable.card_image_loading) }
                    .subscribe(SimpleObserver())
        } else {
            imageContainer.visibility = View.GONE
        }

        titleView.text = packageItem.title
        subtitleView.setTextOrHide(packageItem.description)

        // This gives an immediate contributors line, which a later loaded event for the same
        // section can replace.
        val contributors = ItemDisplayUtil.getContributors(section, coverItem.legacyItem)
        authorView.setTextOrHide(TextFormatter.contributorsText(contributors, itemView.context))

        val item: FeedItem = coverItem.legacyItem
        // Cached metrics are used only when they exist and shouldFetchActivity reports false for
        // the current time. Otherwise a fetch runs.
        val useCachedMetrics = if (item.commentary.profileMetrics != null) {
            val received = System.currentTimeMillis()
            !item.shouldFetchActivity(received)
        } else {
            false
        }
        if (useCachedMetrics) {
            val metrics: List<Metric> = item.commentary.profileMetrics
            updateMetrics(metrics)
        } else {
            val itemActivityId = item.itemActivityId
            // Without an activity id no fetch runs, and the metric bar keeps whatever it showed
            // before.
            if (itemActivityId != null) {
                FlipboardManager.instance.fetchCommentary(listOf(itemActivityId)) { result ->
                    val profileMetrics = result.profileMetrics
                    if (profileMetrics != null) {
                        // The fetch callback is not assumed to be on the main thread, so the view
                        // update is posted there, and skipped once the holder shows another item.
                        // Results without profile metrics are ignored.
                        FlipboardManager.instance.runOnMainThread { if (coverItem.legacyItem === item) updateMetrics(profileMetrics) }
                    }
                }
            }
        }
    }
}
