/*
 * Renders one carousel tile for either a section link or a plain feed item. Both public bind
 * methods resolve a linked section through the section manager and then hand off to bindItem,
 * which sets the tile size, click handlers, image, type label, title, byline, metric and either a
 * Follow or a View button. A commentary observer keeps the follower metric current: it is
 * registered on the bound feed item while the view is attached and is moved when an attached tile
 * is rebound. A bind must run before the view is attached, because the attach listener reads the
 * lateinit feedItem.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.res2.DimenValues
import app.res2.IdRes
import app.res2.LayoutRes
import app.res2.StringRes
import app.util.StringUtils
import app.util.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.gui.section.AvatarImageLoader
import flipboard.gui.section.SectionPageLauncher
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.SectionLinkItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.SectionItemActions
import flipboard.util.TextFormatter
import flipboard.util.imageLoader
import java.util.Locale

class SectionCarouselViewHolder(
    itemView: View,
    private var section: Section,
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Inflates with attachToRoot false, leaving the parent to RecyclerView.
         */
        fun create(section: Section, parent: ViewGroup): SectionCarouselViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(LayoutRes.carousel_item, parent, false)
            return SectionCarouselViewHolder(view, section)
        }
    }

    private val mediaView: FLMediaView = itemView.findViewById(IdRes.carousel_item_tile_image)
    private val typeIndicatorImage: ImageView =
        itemView.findViewById(IdRes.carousel_item_type_indicator_image)
    private val typeLabel: TextView = itemView.findViewById(IdRes.carousel_item_type)
    private val titleView: TextView = itemView.findViewById(IdRes.carousel_item_title)
    private val authorAvatar: FLMediaView = itemView.findViewById(IdRes.carousel_item_author_avatar)
    private val authorByline: TextView = itemView.findViewById(IdRes.carousel_item_author_byline)
    private val metricText: TextView = itemView.findViewById(IdRes.carousel_item_metric_text)
    private val followButton: FollowButton = itemView.findViewById(IdRes.carousel_item_follow_button)
    private val viewButton: TextView = itemView.findViewById(IdRes.carousel_item_view_button)
    /**
     * Kept between calls because bindMetric, which also runs from the observer, reads it to decide
     * whether a follower count applies.
     */
    private var contentType: String? = null
    /**
     * The attach and detach callbacks read this, so attaching before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedItem: FeedItem

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View?) {
                feedItem.addObserver(commentaryObserver)
            }

            override fun onViewDetachedFromWindow(view: View?) {
                feedItem.removeObserver(commentaryObserver)
            }
        })
    }

    /**
     * Adapts a lambda to View.OnClickListener for the tile image; the clicked view is ignored.
     */
    private class ItemClickListener(
        private val action: () -> Unit,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            action.invoke()
        }
    }

    /**
     * Same adapter, used for the View button.
     */
    private class ViewButtonClickListener(
        private val action: () -> Unit,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            action.invoke()
        }
    }

    @Suppress("LongParameterList")
    private fun bindItem(
        feedItem: FeedItem,
        originSection: Section,
        title: String,
        linkedSection: Section?,
        contentType: String?,
        onViewClick: (() -> Unit)? = null,
        metricLabel: String?,
        image: Image? = null,
        validImage: ValidImage? = null,
        navFrom: String,
        isWide: Boolean,
        onTileClick: () -> Unit,
    ) {
        // An attached tile moves its commentary observer from the old item to the new one.
        if (itemView.isAttachedToWindow) {
            // The removal runs before the field is replaced, so it targets the previously bound
            // item.
            this.feedItem.removeObserver(commentaryObserver)
            feedItem.addObserver(commentaryObserver)
        }
        this.feedItem = feedItem
        this.contentType = contentType
        applyLayoutSize(isWide)
        mediaView.setOnClickListener(ItemClickListener(onTileClick))
        // A null onViewClick clears any listener left from an earlier binding of this recycled
        // view.
        onViewClick?.let {
            viewButton.setOnClickListener(ViewButtonClickListener(it))
        }?: viewButton.setOnClickListener(null)
        // bindMetric below may replace this label with a follower count for non-bundle types.
        setTextOrHide(metricText, metricLabel)
        // validImage wins when both are given; bindFeedItem passes only image and bindSectionLink
        // only validImage.
        if (validImage != null) {
            imageLoader(itemView.context).load(validImage).into(mediaView)
        } else if (image != null) {
            imageLoader(itemView.context).load(image).into(mediaView)
        }
        // Unrecognised and missing types hide the label. Only bundle and magazine show the type
        // indicator.
        if (contentType != null) {
            // For example, "bundle" shows the bundle label and the indicator, while "topic" shows
            // the topic label without the indicator.
            val labelText = when (contentType) {
                "topic" -> itemView.context.getText(StringRes.content_type_topic)
                "profile" -> itemView.context.getText(StringRes.content_type_profile)
                "magazine" -> itemView.context.getText(StringRes.content_type_magazine)
                "bundle" -> itemView.context.getText(StringRes.content_type_bundle)
                else -> null
            }
            setTextOrHide(typeLabel, labelText)
            if (contentType == "bundle" || contentType == "magazine") {
                typeIndicatorImage.visibility = View.VISIBLE
            } else {
                typeIndicatorImage.visibility = View.GONE
            }
        } else {
            setTextOrHide(typeLabel, null)
            typeIndicatorImage.visibility = View.GONE
        }
        // Only topic titles are reformatted; every other type shows the title as given.
        val displayTitle = when (contentType) {
            "topic" -> TextFormatter.formatTopicTitle(title)
            else -> title
        }
        setTextOrHide(titleView, displayTitle)
        bindMetric(feedItem)
        // The avatar is hidden instead of keeping a previous item's image when this item has none.
        val authorImage = feedItem.authorImage
        if (authorImage != null) {
            authorAvatar.visibility = View.VISIBLE
            imageLoader(itemView.context).circleCrop()
                .load(authorImage).into(authorAvatar)
        } else {
            authorAvatar.visibility = View.GONE
        }
        val description: String? = feedItem.description
        // Null when the item has no author display name, which leaves the byline view with null
        // for non-profile types.
        val byline =
            feedItem.authorDisplayName?.let { authorName ->
                StringUtils.format(
                    itemView.context.getString(StringRes.byline_format),
                    authorName
                )
            }
        // Profiles show their description in the byline slot instead of the author byline.
        setTextOrHide(
            authorByline, when (contentType) {
                "profile" -> description
                else -> byline
            }
        )
        // Bundles always get the View button and never Follow; other types show Follow only when a
        // linked section was resolved.
        if (contentType == "bundle") {
            followButton.visibility = View.GONE
            viewButton.visibility = View.VISIBLE
        } else {
            viewButton.visibility = View.GONE
            if (linkedSection != null) {
                // The Follow button records the origin section's feed id and the navFrom label
                // along with the section it follows.
                followButton.apply {
                    visibility = View.VISIBLE
                    setFrom(navFrom)
                    setFeedId(originSection.feedId)
                    setSection(linkedSection)
                    setShowFollowState(true)
                }
            } else {
                followButton.visibility = View.GONE
            }
        }
    }

    /**
     * Wide tiles use the wide width and a square image; others use the normal width and a 4:5
     * (width:height) image.
     */
    private fun applyLayoutSize(isWide: Boolean) {
        itemView.layoutParams.run {
            if (isWide) {
                width = itemView.context.resources.getDimensionPixelSize(DimenValues.carousel_item_width_wide)
                (mediaView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:1"
            } else {
                width = itemView.context.resources.getDimensionPixelSize(DimenValues.carousel_item_width)
                (mediaView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "4:5"
            }
        }
    }

    /**
     * Declared after init, but the attach listener reads it only when a callback fires, by which
     * point construction has finished.
     */
    private val commentaryObserver = object : FeedItem.CommentaryChangedObserver {
        override fun onCommentaryChanged(item: FeedItem) {
            bindMetric(item)
        }
    }

    private fun bindMetric(item: FeedItem) {
        val commentary: CommentaryResult.Item = item.commentary
        // Bundles keep the article-count label from bindSectionLink. If profileMetrics is null the
        // current text stays; if there is no "follower" metric the view gets null.
        if (contentType != null && contentType != "bundle") {
            commentary.profileMetrics?.let { metrics ->
                setTextOrHide(metricText, metrics.find { metric -> metric.type == "follower" }
                    ?.let { metric -> AvatarImageLoader.formatMetric(itemView.context, metric) })
            }
        }
    }

    /**
     * Items that are not SectionLinkItem are ignored and the tile keeps its previous content.
     */
    @Suppress("LongMethod")
    fun bindSectionLink(
        item: ValidItem<FeedItem>,
        actionHandler: SectionItemActions,
        navFrom: String,
        isWide: Boolean,
    ) {
        (item as? SectionLinkItem<FeedItem>)?.let {
            // The final false argument and the remote id, feed type, title, service and original
            // image URL are passed straight to the section manager.
            val linkedSection = FlipboardManager.instance.sectionManager.getOrCreateSection(
                it.sectionLink.remoteId, it.feedType, it.title,
                item.service, it.image?.originalURL, false
            )
            // Only bundles with a legacy section get a count, e.g. itemCount 12 gives "12" plus
            // the lowercased articles string; other types get null.
            val metricText = item.legacyItem.section?.let { section ->
                if (it.feedType == "bundle") {
                    StringUtils.format(
                        "%s %s",
                        section.itemCount,
                        itemView.context.getString(StringRes.articles).lowercase(Locale.getDefault())
                    )
                } else {
                    null
                }
            }
            // The tile tap goes to the action handler with the item and this view; the View button
            // opens the section link.
            bindItem(
                feedItem = item.legacyItem,
                originSection = section,
                title = it.title,
                linkedSection = linkedSection,
                contentType = it.feedType,
                onViewClick = { actionHandler.openLinkSection(it.sectionLink) },
                metricLabel = metricText,
                validImage = it.image,
                navFrom = navFrom,
                isWide = isWide,
                onTileClick = {
                    actionHandler.onItemClicked(item, itemView)
                },
            )
        }
    }

    /**
     * contentType comes from the caller, not the item. There is no metric label and no View button
     * handler, so only a follower count can fill the metric.
     */
    fun bindFeedItem(
        item: FeedItem,
        contentType: String?,
        navFrom: String,
        isWide: Boolean,
    ) {
        // Items without a remoteid have no linked section: they show no Follow button and a tap opens
        // nothing.
        val linkedSection = item.remoteid?.let {
            FlipboardManager.instance.sectionManager.getOrCreateSection(
                it, item.feedType, item.title,
                item.service, item.imageUrl, false
            )
        }
        bindItem(
            feedItem = item,
            originSection = section,
            title = item.title ?: "",
            linkedSection = linkedSection,
            contentType = contentType,
            metricLabel = null,
            image = item.image,
            navFrom = navFrom,
            isWide = isWide,
            onTileClick = {
                linkedSection?.let {
                    // Opens the linked section's page with "pagebox" as the origin label.
                    SectionPageLauncher
                        .forSection(it)
                        .open(itemView.context, "pagebox")
                }
            },
        )

    }

}
