package flipboard.history

class ViewHistoryBoundaryCallback : e.s.g_2.c<ViewHistoryEntity>() {
    /**
     * The last entity passed to a, or null until the first call.
     */
    var lastItemAtEnd: ViewHistoryEntity? = null
        private set

    override fun a(itemAtEnd: ViewHistoryEntity) {
        lastItemAtEnd = itemAtEnd
    }
}
