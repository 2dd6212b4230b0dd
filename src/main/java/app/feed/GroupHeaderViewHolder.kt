/*
 * Binds a group header row, showing the item's title, a subtitle and an opt-out control. The
 * opt-out click listener is set once in init and reads whichever item the latest bind stored, so
 * bind must run before any click. When the item is a placeholder, the subtitle is a fixed string
 * resource instead of the item's own subtitle.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res2.IdRes
import app.res2.LayoutRes
import app.res2.StringRes
import app.util.setTextOrHide
import flipboard.service.Section
import flipboard.util.SectionItemActions

class GroupHeaderViewHolder(
        parent: ViewGroup,
        private val actionHandler: SectionItemActions) :
        FeedItemViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(LayoutRes.group_header, parent, false)
        ) {

    private val titleView = itemView.findViewById<TextView>(IdRes.group_header_title)
    private val subtitleView = itemView.findViewById<TextView>(IdRes.group_header_subtitle)
    private val optOutView = itemView.findViewById<View>(IdRes.group_header_opt_out)
    private lateinit var groupHeaderItem: GroupHeaderItem

    init {
        optOutView.setOnClickListener{
            actionHandler.openOptOutLink(groupHeaderItem.item)
        }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // The cast throws ClassCastException if any other PackageItem type is passed, and the
        // stored item is what the opt-out click later opens.
        groupHeaderItem = packageItem as GroupHeaderItem
        titleView.text = groupHeaderItem.title
        setTextOrHide(subtitleView, when {
            groupHeaderItem.isPlaceholder -> itemView.context.getString(StringRes.group_header_placeholder_subtitle)
            else -> groupHeaderItem.subtitle
        })

        // Opt-out shows only for titled headers whose FeedItem carries an opt-out link.
        val hasOptOut = groupHeaderItem.title != null &&
                groupHeaderItem.item.legacyItem.optOutSectionLink != null
        // GONE rather than INVISIBLE, so a recycled row that loses its opt-out link gives up the
        // space too.
        optOutView.visibility = if (hasOptOut) View.VISIBLE else View.GONE
    }
}
