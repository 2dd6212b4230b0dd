/*
 * Inflates one layout and looks up its parts once; bind then refills them from the row's item each
 * time the holder is reused. The click listener reads viewModel at tap time, so it opens whatever
 * item was bound last, and it needs bind to have run before the first tap because viewModel is
 * lateinit.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.res2.IdRes
import app.res2.LayoutRes
import flipboard.gui.FLMediaView
import flipboard.model.toValidImage
import flipboard.service.Section
import flipboard.util.ImageLoader
import flipboard.util.SectionItemActions

/**
 * Card of a story, status, video or audio item: attribution, image with play button and duration,
 * title and action bar. A tap opens the item.
 */
class PostItemViewHolder(section: Section, parent: ViewGroup, actionHandler: SectionItemActions) : FeedItemViewHolder(
    LayoutInflater.from(parent.context).inflate(LayoutRes.feed_item_post, parent, false)
) {
    private val imageView: FLMediaView = itemView.findViewById(IdRes.feed_item_post_image)
    private val titleView: TextView = itemView.findViewById(IdRes.feed_item_post_title)
    private val attribution = AttributionViewHolder(section, itemView, actionHandler, false)
    private val actionBar = ItemActionBar(itemView, actionHandler, true, false)
    private val mediaControls = MediaControlsHolder(itemView, actionHandler)
    private lateinit var viewModel: ItemViewModel<*>

    init {
        itemView.setOnClickListener { actionHandler.onItemClicked(viewModel.item, itemView) }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        viewModel = packageItem as ItemViewModel<*>
        val item = viewModel.item
        val feedItem = item.legacyItem
        attribution.bind(feedItem, false)
        titleView.text = feedItem.title ?: feedItem.text // a status has only its text
        val image = feedItem.image?.toValidImage()
        // Hidden for items without a valid image; since holders are reused, it is shown again when
        // a later item has one.
        imageView.isVisible = image != null
        if (image != null) {
            ImageLoader.with(itemView.context).load(image).into(imageView)
        }
        mediaControls.bind(item)
        actionBar.bindItem(item)
    }
}
