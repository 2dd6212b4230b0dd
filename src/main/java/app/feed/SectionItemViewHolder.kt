/*
 * Card holder for section link items. The constructor inflates the card and looks up its views,
 * and bind fills them from a SectionItem while passing attribution and actions to helper holders.
 * The click listener reads whichever item was bound last, so one holder can be reused across
 * items.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res2.DrawableValues
import app.res2.IdRes
import app.res2.LayoutRes
import app.util.ResourceUtils
import flipboard.gui.FLMediaView
import flipboard.service.Section
import flipboard.util.ImageLoader
import flipboard.util.SectionItemActions

class SectionItemViewHolder(section: Section, parent: ViewGroup, actionHandler: SectionItemActions) : FeedItemViewHolder(
    LayoutInflater.from(parent.context).inflate(LayoutRes.package_item_section, parent, false)
) {
    private val sectionImage: FLMediaView = itemView.findViewById(IdRes.package_item_section_image)
    private val titleView: TextView = itemView.findViewById(IdRes.package_item_section_title)
    private val avatarView: FLMediaView = itemView.findViewById(IdRes.package_item_section_avatar)
    private val authorView: TextView = itemView.findViewById(IdRes.package_item_section_author)
    private val attribution = AttributionViewHolder(section, itemView, actionHandler, false)
    private val actionBar = ItemActionBar(itemView, actionHandler, true, false)
    /**
     * Set by bind; a click before the first bind would throw because the property is still
     * uninitialized.
     */
    private lateinit var sectionItem: SectionItem

    init {
        itemView.setOnClickListener { actionHandler.onItemClicked(sectionItem.item, itemView) }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // Callers must pass a SectionItem; any other package item fails this cast.
        sectionItem = packageItem as SectionItem
        actionBar.bindPackageItem(sectionItem)
        val legacyItem = sectionItem.item.legacyItem
        attribution.bind(legacyItem, sectionItem.isInGroup)
        val context = itemView.context
        ImageLoader.with(context).load(packageItem.image).into(sectionImage)
        titleView.text = packageItem.title
        val authorImage = packageItem.authorImage
        // Without an author image the avatar is hidden, so a previous item's picture does not stay
        // visible.
        if (authorImage == null) {
            avatarView.visibility = View.GONE
        } else {
            avatarView.visibility = View.VISIBLE
            // The avatar is cropped to a circle and shows a placeholder drawable until the image
            // is loaded.
            ImageLoader.with(context).circleCrop().placeholder(DrawableValues.avatar_placeholder).load(authorImage).into(avatarView)
        }
        ResourceUtils.setTextOrGone(authorView, packageItem.authorName)
    }
}
