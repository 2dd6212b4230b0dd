/*
 * Renders a carousel cover card with one large main item and two small items, each showing an
 * image, title, publisher line and a detail or paywall state. The constructor inflates the layout,
 * finds every view once and wires click listeners that read lateinit item fields, so bind must run
 * before any tap is handled. bind takes the first three cover items of the package for the main,
 * left and right slots and fills their views. updateDetail is shared by the main slot and the
 * inner small-item holder to switch between the storyboard detail header and the paywall badge.
 */
package app.feed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import app.experiment.ExperimentOverrides
import app.res2.ColorRes
import app.res2.DrawableRes
import app.res2.IdRes
import app.res2.LayoutRes
import app.res2.StringRes
import app.res2.StyleRes
import app.util.ResourceUtils
import flipboard.gui.FLMediaView
import flipboard.gui.component.PaywallIndicatorView
import flipboard.model.ValidImage
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import flipboard.util.SectionItemActions

/**
 * The section passed here sets up the section-actions button once, at construction; bind receives
 * a section too, but the button is not touched there.
 */
class SectionCoverHolder(parent: ViewGroup, section: Section, private val actionHandler: SectionItemActions) : FeedItemViewHolder(LayoutInflater.from(parent.context).inflate(LayoutRes.carousel_cover, parent, false)) {

    private val sectionActions = itemView.findViewById<ImageView>(IdRes.carousel_cover_section_actions)
    private val mainItemView = itemView.findViewById<View>(IdRes.carousel_cover_main_item)
    private val mainImage = itemView.findViewById<FLMediaView>(IdRes.carousel_cover_main_image)
    private val mainVideoIcon = itemView.findViewById<View>(IdRes.carousel_cover_main_video_icon)
    private val mainDuration = itemView.findViewById<TextView>(IdRes.carousel_cover_main_playback_duration)
    private val mainTitle = itemView.findViewById<TextView>(IdRes.carousel_cover_main_title)
    private val mainPublisherAvatar = itemView.findViewById<FLMediaView>(IdRes.carousel_cover_main_publisher_avatar)
    private val mainPublisherName = itemView.findViewById<TextView>(IdRes.carousel_cover_main_publisher_name)
    private val mainOverflow = itemView.findViewById<View>(IdRes.carousel_cover_main_overflow)
    private val paywallIndicator = itemView.findViewById<PaywallIndicatorView>(IdRes.carousel_cover_paywall_indicator)
    private val detailContainer = itemView.findViewById<View>(IdRes.carousel_cover_storyboard_detail_container)
    private val itemTypeText = detailContainer.findViewById<TextView>(IdRes.franchise_carousel_item_type)
    private val curatedByView = itemView.findViewById<View>(IdRes.carousel_cover_main_curated_by)

    /**
     * Assigned in bind and read by the click listeners set up in init; a tap before the first bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mainItem: CoverItem

    /**
     * Both small holders wrap child views of this card's root and, being inner, reach
     * actionHandler and updateDetail of this holder.
     */
    private val leftItem = CoverSmallItemHolder(itemView.findViewById(IdRes.carousel_cover_left_item))
    private val rightItem = CoverSmallItemHolder(itemView.findViewById(IdRes.carousel_cover_right_item))

    init {
        // The button shows when the section is followable, is a dynamic feed, or is followed by
        // the current user; otherwise it is GONE. Example: a followable section the user hasn't
        // followed gets the follow icon and background, while a followed one gets the overflow
        // icon; both open the same section menu.
        if (section.isFollowable || section.meta.dynamicFeed || FlipboardManager.instance.user.isFollowing(section)) {
            sectionActions.visibility = View.VISIBLE
            if (section.isFollowable && !section.isFollowed) {
                sectionActions.setImageResource(DrawableRes.ic_follow)
                sectionActions.setBackgroundResource(DrawableRes.follow_button_background)
            } else {
                sectionActions.setImageResource(DrawableRes.ic_section_overflow)
            }
            sectionActions.setOnClickListener { v ->
                actionHandler.showSectionMenu(v, "home_carousel")
            }
        }
        else {
            sectionActions.visibility = View.GONE
        }

        mainItemView.setOnClickListener {
            actionHandler.onItemClicked(mainItem.validItem, itemView)
        }

        // The avatar tap uses sectionLink even for storyboards, whose avatar image comes from
        // authorImage instead; with no link the tap does nothing.
        mainPublisherAvatar.setOnClickListener {
            val attributionLink = mainItem.sectionLink
            attributionLink?.let {
                actionHandler.openLinkSection(it)
            }
        }


        // The overflow is anchored to the tapped view and passes the whole card root as well.
        mainOverflow.setOnClickListener { view ->
            val item = mainItem.validItem.legacyItem
            actionHandler.showItemOverflow(item, view, itemView, true, true, true)
        }

        // The main badge is drawn as an overlay, while the small items use the small variant set
        // in their own init.
        paywallIndicator.overlay = true
    }



    override fun bind(packageItem: PackageItem, section: Section) {
        // Throws ClassCastException for any other package type; items must hold at least three
        // entries or the indexing below throws, and entries past the third are ignored.
        packageItem as CoverPackageItem

        mainItem = packageItem.items[0]
        val leftCoverItem = packageItem.items[1]
        val rightCoverItem = packageItem.items[2]

        val context = itemView.context

        ImageLoader.with(context).load(mainItem.image).into(mainImage)

        mainVideoIcon.visibility = if (mainItem.isVideo) View.VISIBLE else View.GONE
        ResourceUtils.setTextOrGone(mainDuration, mainItem.playbackDuration)
        ResourceUtils.setTextOrGone(mainTitle, mainItem.title)

        // Storyboards take the author's image, which may be null; other items take the image of
        // their section link, if they have one. Either way a null result hides the avatar.
        var attribution: ValidImage? = null
        if (mainItem.isStoryboard) {
            attribution = mainItem.authorImage
        } else {
            val attributionLink = mainItem.sectionLink
            if (attributionLink != null) {
                attribution = attributionLink.image
            }
        }

        if (attribution != null) {
            mainPublisherAvatar.visibility = View.VISIBLE
            ImageLoader.with(context).load(attribution).placeholder(DrawableRes.avatar_placeholder).circleCrop().into(mainPublisherAvatar)
        } else {
            mainPublisherAvatar.visibility = View.GONE
        }

        mainPublisherName.text = mainItem.publisherName
        // A resource id of 0 means no drawable on that side, so the badge appears only at the
        // start of the name.
        mainPublisherName.setCompoundDrawablesWithIntrinsicBounds(if (mainItem.hasPublisherBadge) DrawableRes.publisher_badge else 0, 0, 0, 0)


        leftItem.bind(leftCoverItem)
        rightItem.bind(rightCoverItem)


        // The main slot passes no storyboard image view, so in its storyboard case only the detail
        // header and curated-by view change.
        updateDetail(mainItem, detailContainer, curatedByView, null, itemTypeText, paywallIndicator)
    }

    // Storyboard items show the detail header; other items may show the paywall badge instead.
    fun updateDetail(item: CoverItem, detailView: View, curatedByView: View, storyboardImage: FLMediaView?, indicatorTextView: TextView, paywallIndicatorView: View) {
        val context = detailView.context
        // Storyboard items always hide the paywall badge, whatever the item's paywall flag.
        if (item.isStoryboard) {
            detailView.visibility = View.VISIBLE
            paywallIndicatorView.visibility = View.GONE
            indicatorTextView.text = context.getText(StringRes.storyboard_item_type)
            curatedByView.visibility = View.VISIBLE
            if (storyboardImage != null) {
                storyboardImage.visibility = View.VISIBLE
                ImageLoader.with(context).load(item.image).into(storyboardImage)
            }
        } else {
            // Clears any storyboard image left over from a previous storyboard item, since these
            // views are reused across binds.
            storyboardImage?.let { it.isVisible = false }
            // The badge needs both the experiment flag and the item's own paywall flag.
            val isPaywall = (ExperimentOverrides.isPaywallBadge && item.validItem.legacyItem.paywall)
            paywallIndicatorView.visibility = if (isPaywall) View.VISIBLE else View.GONE
            detailView.visibility = View.GONE
            curatedByView.visibility = View.GONE
        }
    }


    private inner class CoverSmallItemHolder(private val itemView: View) {

        private val image = itemView.findViewById<FLMediaView>(IdRes.carousel_small_item_image)
        private val videoIcon = itemView.findViewById<View>(IdRes.carousel_small_item_video_icon)
        private val duration = itemView.findViewById<TextView>(IdRes.carousel_small_item_playback_duration)
        private val title = itemView.findViewById<TextView>(IdRes.carousel_small_item_title)
        private val publisherName = itemView.findViewById<TextView>(IdRes.carousel_small_item_publisher_name)
        private val overflow = itemView.findViewById<View>(IdRes.carousel_small_item_overflow)
        private val curatedByView = itemView.findViewById<View>(IdRes.carousel_small_item_curated_by)
        private val paywallIndicator = itemView.findViewById<PaywallIndicatorView>(IdRes.carousel_small_item_paywall_indicator)
        private val itemTypeDetail = itemView.findViewById<View>(IdRes.carousel_small_item_item_type_detail)
        private val itemTypeText = itemTypeDetail.findViewById<TextView>(IdRes.franchise_carousel_item_type)
        private val storyboardImage = itemView.findViewById<FLMediaView>(IdRes.carousel_small_item_storyboard_image)

        /**
         * Same rule as mainItem: set in bind, read by this holder's click listeners.
         */
        private lateinit var boundItem: CoverItem

        init {
            // Inside this class itemView is the small item's own view, not the card root, so both
            // listeners anchor to the small item.
            itemView.setOnClickListener { v ->
                actionHandler.onItemClicked(boundItem.validItem, v)
            }

            overflow.setOnClickListener { view ->
                val item = boundItem.validItem.legacyItem
                actionHandler.showItemOverflow(item, view, itemView, true, true, true)
            }

            paywallIndicator.useSmallVariant = true
        }

        fun bind(item: CoverItem) {
            boundItem = item
            val context = itemView.context
            title.text = item.title

            // The image is shown only for non-storyboard items that have one. Example: an article
            // with an image gets the image and a 3-line title; a storyboard, or an item with no
            // image, hides image, video icon and duration and lets the title use 6 lines.
            if (item.image != null && !item.isStoryboard) {
                image.visibility = View.VISIBLE
                videoIcon.visibility = if (item.isVideo) View.VISIBLE else View.GONE

                ResourceUtils.setTextOrGone(duration, item.playbackDuration)
                title.maxLines = 3

                ImageLoader.with(context).load(item.image).into(image)
            } else {
                image.visibility = View.GONE
                videoIcon.visibility = View.GONE

                duration.visibility = View.GONE
                title.maxLines = 6
            }

            // Use reversed colors if there's a storyboard image.
            if (item.isStoryboard) {
                // Each color is set after its text appearance, so the explicit color takes effect
                // even if the style defines one.
                TextViewCompat.setTextAppearance(title, StyleRes.carousel_small_item_title_inverse)
                title.setTextColor(Color.WHITE)
                TextViewCompat.setTextAppearance(publisherName, StyleRes.carousel_small_item_publisher_inverse)
                publisherName.setTextColor(Color.WHITE)
            } else {
                TextViewCompat.setTextAppearance(title, StyleRes.carousel_small_item_title)
                // The theme color is resolved from the view's context on each bind, so it follows
                // the current theme.
                title.setTextColor(ResourceUtils.getThemeColor(context, ColorRes.primaryTextColor))
                TextViewCompat.setTextAppearance(publisherName, StyleRes.carousel_small_item_publisher)
                publisherName.setTextColor(ResourceUtils.getThemeColor(context, ColorRes.primaryTextColor))
            }
            publisherName.text = item.publisherName
            publisherName.setCompoundDrawablesWithIntrinsicBounds(if (item.hasPublisherBadge) DrawableRes.publisher_badge else 0, 0, 0, 0)
            // The small slot passes its own storyboard image view, so a storyboard item's image is
            // loaded there, not into the main image view.
            updateDetail(item, itemTypeDetail, curatedByView, storyboardImage, itemTypeText, paywallIndicator)
        }

    }
}
