/*
 * Builds the view-history screen: a header with back and clear actions above a recycler list fed
 * by LiveData pages from the history database's paging source. onCreate starts observing that
 * LiveData, and each PagedList goes through onChanged into the adapter, which also toggles the
 * empty state. onDestroy removes the observer. loadMore reports every visible entry to the
 * section's state store, counts those that are new since the last call, and marks the end once the
 * boundary callback's last item is on screen. Resumed app-state events re-enter the section when
 * its stored state is active.
 */
package flipboard.history

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.res.R
import app.util.ResourceUtils
import app.toolbox.state.AppStateEvent
import app.toolbox.state.AppStateHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActivePageContainer
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.board.BaseSectionBoard
import flipboard.gui.section.SectionStateStore
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SectionItemActions
import flipboard.util.bindTo
import io.reactivex.rxjava3.functions.Predicate

class ViewHistoryPage(private val activity: FlipboardActivity,
                      section: Section,
                      model: ViewHistoryModel,
                      navFrom: String)
    : BaseSectionBoard(section, model, navFrom), Observer<PagedList<ViewHistoryEntity>> {
    private val lastVisibleItems = ArrayList<ViewHistoryEntity>()
    private val database: ViewHistoryDatabase
    private val header: ViewHistoryActionBar
    private val activeWrapperHolder: ActivePageContainer
    private val pageWrapper: ActivePageRecyclerViewWrapper
    private val rootLayout: LinearLayout
    private val boundaryCallback: ViewHistoryBoundaryCallback
    /**
     * The first load asks for fifty entries, and later pages hold ten each.
     */
    private val pagedListConfig: PagedList.Config = PagedList.Config.Builder().setInitialLoadSizeHint(50).setPageSize(10).build()
    private var pagedList: LiveData<PagedList<ViewHistoryEntity>>
    private val actionHandler: SectionItemActions
    private val itemDecoration: DividerItemDecoration
    private val layoutManager: LinearLayoutManager
    private val sectionState: SectionStateStore
    private val adapter: ViewHistoryAdapter
    private val recyclerView: RecyclerView

    init {
        database = ViewHistoryDatabase.getInstance()
        header = ViewHistoryActionBar(activity).apply {
            getTitleView().text = section.title
            getBackButton().setOnClickListener { activity.finish() }
            getClearButton().setOnClickListener { confirmClearHistory() }
        }

        activeWrapperHolder = ActivePageContainer(activity)
        pageWrapper = activeWrapperHolder.activePageRecyclerViewWrapper
        rootLayout = LinearLayout(activity).apply {
            setBackgroundColor(ResourceUtils.getColor(activity, R.color.page_background))
            orientation = LinearLayout.VERTICAL
            addView(header, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(activeWrapperHolder, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }
        boundaryCallback = ViewHistoryBoundaryCallback()
        // The LiveData is built here but not observed until onCreate. The boundary callback is
        // kept in a field so loadMore can compare against its lastItemAtEnd.
        pagedList = LivePagedListBuilder(database.viewHistoryDao().getPagingSource(), pagedListConfig)
                .setBoundaryCallback(boundaryCallback)
                .build()

        actionHandler = SectionItemActions(activity, section,
                null, model, null,
                rootView, null, "layout")
        itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
            // The !! makes a missing divider drawable throw during construction.
            setDrawable(ResourceUtils.getDrawable(activity, R.drawable.list_divider)!!)
        }
        layoutManager = LinearLayoutManager(activity)
        sectionState = SectionStateStore(true)
        adapter = ViewHistoryAdapter(actionHandler, layoutManager, section)

        recyclerView = pageWrapper.recyclerView.apply {
            layoutManager = this@ViewHistoryPage.layoutManager
            adapter = this@ViewHistoryPage.adapter
            addItemDecoration(this@ViewHistoryPage.itemDecoration)
        }

        // Pull-to-refresh is disabled. The refreshing indicator is driven only in code: set in
        // onCreate and cleared in onChanged.
        pageWrapper.swipeRefreshLayout.isEnabled = false
    }

    private fun confirmClearHistory() {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.clear_view_history)
        event.set(UsageEvent.CommonEventData.nav_from, "layout_nav_bar")
        event.submit()

        MaterialAlertDialogBuilder(rootView.context)
                .setTitle(R.string.view_history_clear_title)
                .setMessage(R.string.view_history_clear_description)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.view_history_clear_button) { _, _ ->
                    adapter.submitList(null)
                    // The adapter was emptied just above, so the UI clears at once. clearAllTables
                    // is handed to executeInBackground because Room rejects such calls on the main
                    // thread by default.
                    FlipboardManager.instance.executeInBackground { database.clearAllTables() }

                    // The confirmation event is sent only from the positive button, separately
                    // from the tap event logged before the dialog.
                    val confirmEvent = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
                    confirmEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.clear_view_history_confirmed)
                    confirmEvent.set(UsageEvent.CommonEventData.nav_from, "layout_nav_bar")
                    confirmEvent.submit()
                }
                .show()
    }

    override fun createSectionState(): SectionStateStore {
        return sectionState
    }

    override fun getRootView(): LinearLayout = rootLayout

    override fun getRecyclerView(): RecyclerView = recyclerView

    override fun getLayoutManager(): LinearLayoutManager = layoutManager

    /**
     * Uses the visible entries with no buffer, unwrapped to legacy FeedItems. The result is null
     * when the adapter has no current list.
     */
    override fun getFeedItems(): List<FeedItem>? =
        adapter.getVisibleItems()?.map { it.validItem.getLegacyItem() }

    override fun onChanged(pagedList: PagedList<ViewHistoryEntity>) {
        adapter.submitList(pagedList)
        // The first emission ends the refreshing indicator started in onCreate.
        pageWrapper.swipeRefreshLayout.isRefreshing = false

        // Show empty state if history is empty
        val isEmpty = (adapter.itemCount <= 0)
        activeWrapperHolder.setEmptyStateVisible(isEmpty)
    }

    override fun onCreate(savedInstanceSate: Bundle?) {
        super.onCreate(savedInstanceSate)
        pageWrapper.initListeners()
        // The activity is the lifecycle owner, so onChanged runs only while it is at least
        // started. LiveData also redelivers the latest list on restart.
        pagedList.observe(activity, this)
        pageWrapper.swipeRefreshLayout.isRefreshing = true

        // AppStateFilter lets only Resumed events through. Each one re-enters the section if its
        // state store reports active. The stream passes through bindTo(recyclerView) before
        // subscribing, and the disposable is kept in disposables.
        disposables.add(AppStateHelper
                .events
                .filter(AppStateFilter)
                .doOnNext {
                    model.sectionStates[section]?.let {
                        if (it.isActive()) {
                            model.sectionStates[section]?.onEnter(section, navFrom)
                        }
                    }
                }
                .bindTo(recyclerView)
                .subscribe()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // This detaches the observer registered in onCreate. LiveData would also drop it when the
        // owning activity is destroyed.
        pagedList.removeObserver(this)
    }

    override fun loadMore() {
        // Every visible entry is reported as viewed on each call, but only entries missing from
        // the previous call's window add to the count. For example, previous 4..8 and now 6..10
        // gives 2 new entries, 9 and 10. contains relies on ViewHistoryEntity equality.
        var newItemCount = 0
        adapter.getVisibleItems()?.let { visibleItems ->
            visibleItems.forEach {
                model.sectionStates[section]
                        ?.onItemViewed(section, it.validItem.getLegacyItem(), model.carouselId)

                if (!lastVisibleItems.contains(it)) {
                    newItemCount++
                }
            }
            model.sectionStates[section]?.addNewItemCount(newItemCount)

            // The window is replaced wholesale, so the next call compares against exactly these
            // entries.
            lastVisibleItems.clear()
            lastVisibleItems.addAll(visibleItems)
            // The end is marked once the boundary callback's lastItemAtEnd appears among the
            // visible entries. Nothing here ever sets it back to false.
            if (visibleItems.contains(boundaryCallback.lastItemAtEnd)) {
                model.sectionStates[section]?.setReachedEnd(true)
            }
        }
    }

    /**
     * Passes only AppStateEvent.Resumed, so pause and other state changes never trigger re-entry.
     */
    private object AppStateFilter : Predicate<AppStateEvent> {
        override fun test(event: AppStateEvent): Boolean {
            return event is AppStateEvent.Resumed
        }
    }
}
