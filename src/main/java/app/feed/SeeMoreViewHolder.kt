/*
 * View holder for a franchise see-more card. Tapping it opens the section link of the most
 * recently bound franchise item.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.res2.R
import flipboard.model.FeedItem
import flipboard.model.FranchiseItem
import flipboard.service.Section
import flipboard.util.SectionItemActions
import flipboard.util.TextFormatter

internal class SeeMoreViewHolder(parent: ViewGroup, private val actionHandler: SectionItemActions) : FeedItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_see_more, parent, false)) {
    private val seeMoreTextView: TextView = itemView.findViewById(R.id.package_see_more_text)
    private lateinit var franchiseItem: FranchiseItem<FeedItem>

    init {
        // A bind must happen before any tap. If the franchise has no section link, the tap does
        // nothing.
        itemView.setOnClickListener {
            franchiseItem.sectionLink?.let { actionHandler.openLinkSection(it) }
        }
        // The markup is stripped once from the text the layout supplies, because bind never
        // changes the text.
        seeMoreTextView.text = TextFormatter.removeMarkup(seeMoreTextView.text)
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // The cast throws ClassCastException for any other package item type.
        packageItem as FranchiseSeeMoreItem
        franchiseItem = packageItem.franchiseItem
    }
}
