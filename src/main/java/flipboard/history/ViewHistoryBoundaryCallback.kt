package flipboard.history

import androidx.paging.PagedList

class ViewHistoryBoundaryCallback : PagedList.BoundaryCallback<ViewHistoryEntity>() {
    /**
     * The last entity passed to onItemAtEndLoaded, or null until the first call.
     */
    var lastItemAtEnd: ViewHistoryEntity? = null
        private set

    override fun onItemAtEndLoaded(itemAtEnd: ViewHistoryEntity) {
        lastItemAtEnd = itemAtEnd
    }
}
