/*
 * Binds one viewed-history entry to a card. bind() first resets colors, curator indicators and the
 * footer accent to theme defaults. It then picks a binder by the item's runtime type, and every
 * binder shares bindContent() for the title, avatar, author name and images. Section-link items
 * also recolor the card from the linked section's tile color hint. The entity saved by bind() is
 * read later by the click listeners set up in init, so bind() must run before any tap is handled.
 */
package flipboard.history

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import flipboard.app.R
import app.feed.ItemActionBar
import app.feed.MediaControlsHolder
import flipboard.gui.FLMediaView
import flipboard.gui.FLMediaViewGroup
import flipboard.model.AuthorInterface
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidImage
import flipboard.model.ValidSectionLink
import flipboard.model.VideoUrlItem
import flipboard.model.toValidImage
import flipboard.service.ItemClickTracker
import flipboard.service.Section
import app.util.getAttrColor
import app.util.setTextOrHide
import flipboard.util.ImageLoader
import flipboard.util.SectionItemActions
import flipboard.util.SectionLinkUtil

/**
 * View holder for an item card in the view history.
 */
class ViewHistoryViewHolder(
    view: View,
    private val actionHandler: SectionItemActions,
    private val section: Section
) : RecyclerView.ViewHolder(view) {
    /**
     * Set by bind() and read by both click listeners, so it always refers to the most recently
     * bound entry; it is uninitialized until the first bind.
     */
    private lateinit var viewHistoryEntity: ViewHistoryEntity
    private val titleView = view.findViewById<TextView>(R.id.generic_item_tiny_title)
    private val publisherView = view.findViewById<View>(R.id.generic_item_tiny_publisher)
    private val publisherAvatar = view.findViewById<FLMediaView>(R.id.storyboard_item_publisher_avatar)
    private val curatedByView = view.findViewById<TextView>(R.id.storyboard_item_curated_by)
    private val curatorNameView = view.findViewById<TextView>(R.id.storyboard_item_curator_name)
    private val smallImageContainer = view.findViewById<View>(R.id.generic_item_tiny_small_image_container)
    private val imageGroup = view.findViewById<FLMediaViewGroup>(R.id.generic_item_tiny_image_group)
    private val footerBinder = ItemActionBar(itemView, actionHandler, true, false)
    private val mediaControlsBinder = MediaControlsHolder(itemView, actionHandler)
    private val curatorIndicatorContainer = itemView.findViewById<View>(R.id.generic_item_tiny_storyboard_indicator_container)
    private val typeIndicatorImage = itemView.findViewById<View>(R.id.franchise_carousel_item_type_indicator_image)
    private val carouselItemType = itemView.findViewById<TextView>(R.id.franchise_carousel_item_type)

    init {
        // A card tap records the click against the hosting section before the action handler acts
        // on the item.
        itemView.setOnClickListener {
            ItemClickTracker.onItemClicked(section, viewHistoryEntity.validItem.legacyItem)
            actionHandler.onItemClicked(viewHistoryEntity.validItem, itemView)
        }
        publisherView.setOnClickListener {
            // Only section-link items and items that expose an author section link give a
            // destination; for any other item the link is null and a publisher tap does nothing.
            val link = when (val item = viewHistoryEntity.validItem) {
                is SectionLinkItem<*> -> SectionLinkUtil.sectionLinkFor(viewHistoryEntity.validItem.legacyItem)
                is AuthorInterface -> item.authorSectionLink
                else -> null
            }
            link?.let {
                actionHandler.openLinkSection(link)
            }
        }
    }

    private fun bindPostItem(item: PostItem<FeedItem>) {
        bindContent(item.title, item.authorSectionLink, item.legacyItem, item.images)
    }

    private fun bindSectionLinkItem(item: SectionLinkItem<FeedItem>) {
        val context = itemView.context
        bindContent(item.title, item.authorSectionLink, item.legacyItem, listOf(item.image))

        // Section-link cards show the curator indicator, which bind() hides for every other item
        // type.
        curatedByView.isVisible = true
        curatorIndicatorContainer.isVisible = true
        // The type badge image starts hidden and is shown only for magazine and bundle feeds. For
        // example, feedType "topic" gets a label but no image, and an unrecognized type gets a
        // null label.
        typeIndicatorImage.isVisible = false
        val label = when (item.feedType) {
            "topic" -> context.getText(R.string.magazine_badge_topic)
            "magazine" -> {
                typeIndicatorImage.isVisible = true
                context.getText(R.string.magazine_badge_magazine)
            }
            "bundle" -> {
                typeIndicatorImage.isVisible = true
                context.getText(R.string.magazine_badge_bundle)
            }
            "profile" -> context.getText(R.string.magazine_badge_profile)
            else -> null
        }
        carouselItemType.setTextOrHide(label)

        val tileImage = item.legacyItem.section?.tileImage
        // The tile's color hint is dropped when the render hints prefer a neutral background. So
        // backgroundColor is non-null only when a hint exists and neutral is not preferred.
        val backgroundColor = tileImage?.backgroundColorHint?.takeUnless {
            item.legacyItem.itemRenderHints?.prefersNeutralBackgroundColor == true
        }
        val backgroundColorFinal = backgroundColor ?: context.getAttrColor(R.attr.colorBackgroundNoSplash)
        itemView.setBackgroundColor(backgroundColorFinal)
        // The text is white on a hinted background and uses the theme's primary text color
        // otherwise. For example, with a hint present and prefersNeutralBackgroundColor false, the
        // card takes the hint color, the text is white and the footer uses the accent color.
        val textColor = if (backgroundColor == null) {
            context.getAttrColor(R.attr.colorTextPrimary)
        } else {
            Color.WHITE
        }
        carouselItemType.setTextColor(textColor)
        titleView.setTextColor(textColor)
        curatorNameView.setTextColor(textColor)
        curatedByView.setTextColor(textColor)

        // The footer accent is tied to the same condition as white text, so both change together.
        footerBinder.setUseAccentColor(backgroundColor != null)
    }

    private fun bindVideoUrlItem(item: VideoUrlItem<FeedItem>) {
        bindContent(item.title, item.authorSectionLink, item.legacyItem, listOf(item.image))
    }

    private fun bindContent(title: CharSequence?, authorSection: ValidSectionLink?, item: FeedItem, images: List<ValidImage>?) {
        val context = itemView.context
        titleView.text = title

        // Set avatar & curator name.
        val avatarImage = authorSection?.image ?: item.authorImage?.toValidImage()
        if (avatarImage == null) {
            publisherAvatar.isVisible = false
        } else {
            publisherAvatar.isVisible = true
            ImageLoader.with(context).load(avatarImage)
                .placeholder(R.drawable.remoteimage_default_image_background)
                .fit()
                .into(publisherAvatar)
        }
        // The item's own display name takes precedence over the author section's title.
        curatorNameView.text = item.authorDisplayName ?: authorSection?.title
        // High-quality items get a start badge. Passing 0 otherwise clears a badge left over when
        // a recycled holder is rebound.
        curatorNameView.setCompoundDrawablesWithIntrinsicBounds(
            if (item.contentQuality == "high") R.drawable.ic_content_quality_badge else 0,
            0, 0, 0
        )

        // Section-link and video items always pass a one-element list; only a post's image list
        // can be null or empty here, and then the image container is hidden.
        val imageViewModels = images?.map {
            FLMediaViewGroup.MediaItem.ImageItem(it)
        }
        if (imageViewModels.isNullOrEmpty()) {
            smallImageContainer.isVisible = false
        } else {
            smallImageContainer.isVisible = true
            imageGroup.setMediaItems(imageViewModels, null, null)
        }
    }

    fun bind(viewHistoryEntity: ViewHistoryEntity) {
        // Stored before any binding so the click listeners act on this entry.
        this@ViewHistoryViewHolder.viewHistoryEntity = viewHistoryEntity
        val context = itemView.context

        // These resets undo colors and visibility that an earlier section-link bind may have left
        // on a recycled holder.
        val textColor = context.getAttrColor(R.attr.colorTextPrimary)
        val backgroundColor = context.getAttrColor(R.attr.colorBackgroundNoSplash)
        itemView.setBackgroundColor(backgroundColor)
        titleView.setTextColor(textColor)
        curatorNameView.setTextColor(textColor)
        curatorIndicatorContainer.isVisible = false
        curatedByView.isVisible = false
        footerBinder.setUseAccentColor(false)

        val item = viewHistoryEntity.validItem
        // The casts are unchecked because the type argument is erased at runtime; each binder
        // assumes items are parameterized with FeedItem.
        when (item) {
            is PostItem<*> -> bindPostItem(item as PostItem<FeedItem>)
            is SectionLinkItem<*> -> bindSectionLinkItem(item as SectionLinkItem<FeedItem>)
            is VideoUrlItem<*> -> bindVideoUrlItem(item as VideoUrlItem<FeedItem>)
        }
        // Media controls and the footer are bound after the type-specific content, and the footer
        // also receives the time the item was viewed.
        mediaControlsBinder.bind(item)
        footerBinder.bindItem(item, viewHistoryEntity.timeViewedSeconds)
    }
}
