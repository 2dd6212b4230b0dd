/*
 * A RecyclerView adapter over a fixed list of section-link items. Each tile's view holder is made
 * by SectionCarouselViewHolder.create and bound with the action handler and the source.
 */
package flipboard.gui.section.item

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.SectionCarouselViewHolder
import flipboard.model.FeedItem
import flipboard.model.SectionLinkItem
import flipboard.service.Section
import flipboard.util.SectionItemActions

/** The tiles of a carousel of section links, each opening its section. */
class CarouselAdapter(
    private val section: Section,
    private val actionHandler: SectionItemActions,
    private val source: String,
    private val items: List<SectionLinkItem<FeedItem>>
) : RecyclerView.Adapter<SectionCarouselViewHolder>() {
    /**
     * Every tile gets the same kind of holder, built for this section.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SectionCarouselViewHolder.create(section, parent)

    override fun getItemCount() = items.size

    /**
     * Every tile is bound as narrow. The items list is read-only here, so the count stays fixed.
     */
    override fun onBindViewHolder(holder: SectionCarouselViewHolder, position: Int) =
        holder.bindSectionLink(items[position], actionHandler, source, isWide = false)
}
