/*
 * The inner RecyclerView keeps one adapter for its whole life; bind swaps the items list that
 * adapter reads and then calls notifyDataSetChanged, so the tiles always match the last bound row.
 * The adapter captures section and actionHandler from the constructor, so tiles use the section
 * the holder was created with, not the one passed to bind.
 */
package app.feed

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.setTextOrHide
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.Section
import flipboard.util.SectionItemActions

/**
 * A franchise's title and text over a horizontal row of tiles, one per item.
 */
internal class FranchiseCarouselViewHolder(parent: ViewGroup, section: Section, actionHandler: SectionItemActions) :
    FeedItemViewHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }) {
    private val titleView = TextView(parent.context)
    private val textView = TextView(parent.context)
    private val tiles = RecyclerView(parent.context)
    private var items: List<ValidItem<FeedItem>> = emptyList()

    init {
        // 16dp in pixels, 48 px at density 3.0; the text gets half of it below.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        // The row itself gets only top and bottom padding, so the tile strip runs to both screen
        // edges while the two texts are inset.
        itemView.setPadding(0, padding, 0, padding)
        TextViewCompat.setTextAppearance(titleView, androidx.appcompat.R.style.TextAppearance_AppCompat_Title)
        titleView.setPadding(padding, 0, padding, 0)
        textView.setPadding(padding, 0, padding, padding / 2)
        (itemView as LinearLayout).apply {
            addView(titleView)
            addView(textView)
            addView(tiles, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        tiles.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        tiles.adapter = object : RecyclerView.Adapter<SectionCarouselViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SectionCarouselViewHolder.create(section, parent)

            // Reads the holder's items field, so a new list takes effect only after the notify
            // call in bind.
            override fun getItemCount() = items.size

            // CardType makes this row only from section links. A single tile takes the wide format.
            override fun onBindViewHolder(holder: SectionCarouselViewHolder, position: Int) =
                holder.bindSectionLink(items[position], actionHandler, "layout", items.size == 1)
        }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        packageItem as FranchiseCarouselItem
        setTextOrHide(titleView, packageItem.getTitle())
        setTextOrHide(textView, packageItem.getText())
        items = packageItem.getItems()
        // notifyDataSetChanged, because the old and new lists have no relation that finer
        // notifications could describe.
        tiles.adapter?.notifyDataSetChanged()
    }
}
