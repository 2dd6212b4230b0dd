/*
 * View holder that shows a follow-discovery carousel item as a horizontally paging list under
 * fixed header texts. The factory builds a constraint root and inflates the card layout into it.
 * The constructor wires snapping, layout manager and spacing once. Each bind casts the package
 * item, sets a new carousel adapter over its items and registers those items by social id in the
 * shared social registry.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.res2.R
import flipboard.gui.SpacingItemDecoration
import flipboard.gui.section.item.CarouselAdapter
import flipboard.model.FeedItem
import flipboard.model.SectionLinkItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.SectionItemActions

/**
 * The constructor is private, so instances come only from create, which supplies the inflated root
 * and the source label.
 */
internal class MagazineCarouselViewHolder private constructor(view: View, private val actionHandler: SectionItemActions, private val source: String) : FeedItemViewHolder(view) {
    private val headerView: TextView
    private val subheaderView: TextView
    private val carouselList: RecyclerView
    /**
     * Set on each bind; nothing reads it before the first bind.
     */
    private lateinit var followDiscoveryItem: FollowDiscoveryCarouselItem

    init {
        headerView = view.findViewById(R.id.magazine_rec_framing_header)
        subheaderView = view.findViewById(R.id.magazine_rec_framing_subheader)
        carouselList = view.findViewById(R.id.magazine_carousel_list)

        val context = view.context
        headerView.text = context.getString(R.string.card_type_carousel_title)
        subheaderView.text = context.getString(R.string.carousel_title_default)
        // With the horizontal layout manager below, a fling settles on one item at a time.
        PagerSnapHelper().attachToRecyclerView(carouselList)
        carouselList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val spacingPx = context.resources.getDimensionPixelSize(R.dimen.follow_carousel_item_spacing)
        carouselList.addItemDecoration(SpacingItemDecoration(spacingPx))
        // Overrides the height from the inflated layout, so the list grows to fit its items.
        carouselList.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Items without a social id are skipped. If two items share an id, associateBy keeps the later
     * one.
     */
    private fun registerSocialIds(items: List<SectionLinkItem<FeedItem>>) {
        val registry = FlipboardManager.instance.socialRegistry
        registry.register(items
                .map { it.legacyItem }
                .filter { it.socialId != null }
                .associateBy { it.socialId!! })
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // The cast throws ClassCastException for any other package item type.
        followDiscoveryItem = packageItem as FollowDiscoveryCarouselItem
        // A null item list becomes empty, so the adapter and the registry both receive an empty
        // list.
        val items = followDiscoveryItem.items?: listOf()
        // Each bind replaces the adapter instead of updating the previous one.
        carouselList.adapter = CarouselAdapter(section, actionHandler, source, items)
        registerSocialIds(items)
    }

    companion object {
        fun create(parent: ViewGroup, actionHandler: SectionItemActions): MagazineCarouselViewHolder {
            val view = ConstraintLayout(parent.context)
            view.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // attachToRoot is true, so the card's views become children of the constraint root
            // created above.
            LayoutInflater.from(parent.context).inflate(R.layout.card_magazine_carousel2, view, true)
            return MagazineCarouselViewHolder(view, actionHandler, "ngl_carousel")
        }
    }
}
