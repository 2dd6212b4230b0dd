/*
 * Binds pages of view-history entries from a paged list into rows inflated from one compact
 * layout. It reports which loaded entries are on screen by asking the shared LinearLayoutManager
 * for its first and last visible positions.
 */
package flipboard.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import core.res.R
import flipboard.service.Section
import flipboard.util.SectionItemActions

/**
 * Adapter for paginated view history list.
 */
class ViewHistoryAdapter(
        private val actionHandler: SectionItemActions,
        private val layoutManager: LinearLayoutManager,
        private val section: Section
) : PagedListAdapter<ViewHistoryEntity, ViewHistoryViewHolder>(ViewHistoryEntity.diffCallback) {

    /**
     * Returns the currently visible items, widened by [buffer] positions on each side.
     */
    fun getVisibleItems(buffer: Int = 0): List<ViewHistoryEntity>? {
        val itemCount = itemCount
        if (itemCount == 0) {
            return emptyList()
        }

        // Both ends are widened by buffer and clamped to 0..itemCount-1. For example, visible 3..7
        // with buffer 5 and 6 items gives first 0 and last 5, so subList(0, 6) is used. The +1 is
        // there because subList's end is exclusive.
        val first = (layoutManager.findFirstVisibleItemPosition() - buffer).coerceIn(0, itemCount - 1)
        val last = (layoutManager.findLastVisibleItemPosition() + buffer).coerceIn(0, itemCount - 1)
        return currentList?.subList(first, last + 1)
    }

    override fun onBindViewHolder(holder: ViewHistoryViewHolder, position: Int) {
        // A null item, such as a placeholder that is not loaded yet, leaves the holder unbound.
        getItem(position)?.let(holder::bind)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_history_item_tiny, parent, false)
        return ViewHistoryViewHolder(view, actionHandler, section)
    }
}
