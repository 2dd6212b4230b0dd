/*
 * Shows a list of TocSection values as a grid of MagazineTileView tiles in a RecyclerView and
 * reports taps through onClickSection. setSections replaces the shared items list, and the inner
 * adapter and view holders read that list directly. The column count is fixed once, at
 * construction, from the screen width or the max width.
 */
package flipboard.gui.section.toc

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.DimenValues
import flipboard.gui.GridSpacingItemDecoration
import flipboard.gui.MagazineTileView
import flipboard.model.TocSection
import flipboard.service.FlipboardManager

class TocSectionView(context: Context, private val onClickSection: (TocSection) -> Unit) {
    val recyclerView = RecyclerView(context)
    private val adapter = TocAdapter()
    private val items = mutableListOf<TocItem>()

    init {
        // On large screens the grid is limited to multiple_column_max_width instead of the full
        // display width.
        val width = if (FlipboardManager.instance.isLargeScreen()) {
            context.resources.getDimensionPixelSize(DimenValues.multiple_column_max_width)
        } else {
            context.resources.displayMetrics.widthPixels
        }
        // Integer division rounds down, so a 1080 px width over 300 px tiles gives 3 columns.
        val numberOfColumns = width / context.resources.getDimensionPixelSize(DimenValues.toc_tile_width)
        recyclerView.layoutManager = GridLayoutManager(context, numberOfColumns, GridLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(context, numberOfColumns))
        recyclerView.adapter = adapter
    }

    fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    fun setSections(tocSections: List<TocSection>) {
        items.clear()
        // The list is replaced rather than merged, so the whole data set is reported as changed.
        items += tocSections.map { TocItem(it) }
        adapter.notifyDataSetChanged()
    }

    private inner class TocAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates TocItemViewHolder, so this check always passes
            // here.
            if (holder is TocItemViewHolder) {
                holder.bind(items[position], position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return TocItemViewHolder(parent)
        }
    }

    private inner class TocItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(MagazineTileView(parent.context)) {
        private val view = itemView as MagazineTileView
        /**
         * Set in bind before the tile is shown, so the click listener reads the item currently
         * bound to this recycled holder.
         */
        private lateinit var item: TocItem

        init {
            view.setOnClickListener {
                onClickSection(item.tocSection)
            }
        }

        fun bind(item: TocItem, position: Int) {
            this.item = item
            // The icon cycles through SectionMenu.menuIcons by adapter position.
            val icon = SectionMenu.menuIcons[position % SectionMenu.menuIcons.size]
            view.bindSection(item.tocSection, icon)
        }
    }
}
