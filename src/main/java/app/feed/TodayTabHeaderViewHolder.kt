/*
 * Binds the Today tab header. The title always comes from TodayTabTitles for the view's context,
 * and the item's own title is not used. The description comes from the bound SectionHeaderItem.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.res2.IdRes
import app.res2.LayoutRes
import app.util.setTextOrHide
import flipboard.service.Section
import flipboard.util.TodayTabTitles

class TodayTabHeaderViewHolder(parent: ViewGroup) : FeedItemViewHolder(
        LayoutInflater.from(parent.context).inflate(LayoutRes.header_today_tab, parent, false)
) {

    private val titleView: TextView = itemView.findViewById(IdRes.header_today_tab_title)
    private val descriptionView: TextView = itemView.findViewById(IdRes.header_today_tab_description)
    private lateinit var sectionHeaderItem: SectionHeaderItem

    override fun bind(packageItem: PackageItem, section: Section) {
        // The cast throws ClassCastException for any other PackageItem, and the section argument
        // is unused.
        sectionHeaderItem = packageItem as SectionHeaderItem
        val context = itemView.context
        titleView.text = TodayTabTitles.title(context)
        setTextOrHide(descriptionView, sectionHeaderItem.description)
    }

}
