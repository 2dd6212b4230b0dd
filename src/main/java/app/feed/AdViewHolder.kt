/*
 * Keeps the ad last bound in ad so onScrollSettled can report it again later; a shadow row or an
 * ad-less holder sets it to null, which turns onScrollSettled into a no-op.
 */
package app.feed

import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.Ad
import flipboard.service.Section

/**
 * Card of an ad row. A shadow row holds a slot that has no ad to show and stays empty.
 */
class AdViewHolder(parent: ViewGroup, private val adLoader: AdLoader) : FeedItemViewHolder(FrameLayout(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}) {
    private var ad: Ad? = null

    override fun bind(packageItem: PackageItem, section: Section) {
        val adItem = packageItem as AdItem<*>
        val shown = if (adItem is AdShadowItem) null else adItem.adHolder.ad
        ad = shown
        if (shown == null) {
            (itemView as FrameLayout).removeAllViews()
        } else {
            adLoader.load(shown, itemView as FrameLayout)
            adLoader.onAdShown(shown)
        }
    }

    /**
     * The ad counts as seen when at least half of it is on screen once scrolling stops.
     */
    fun onScrollSettled() {
        val shown = ad ?: return
        val visible = Rect()
        // getLocalVisibleRect is false when the card is entirely off screen; doubling the visible
        // height tests against half the height without dividing, so 300 px visible of a 600 px
        // card passes and 299 px does not.
        if (itemView.getLocalVisibleRect(visible) && visible.height() * 2 >= itemView.height) {
            adLoader.onAdShown(shown)
        }
    }
}
