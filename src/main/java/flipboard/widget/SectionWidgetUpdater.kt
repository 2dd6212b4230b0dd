package flipboard.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log

import flipboard.model.FeedItem
import flipboard.service.FeedItemUtils
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.util.DebugLog

import app.util.ResourceUtils
import app.util.rx.ObserverAdapter

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Widget updater that watches for any change in the given section.
 *
 * @property context the base context
 * @param section the section that needs to be updated
 */
class SectionWidgetUpdater(private val context: Context, private var section: Section) {

    /**
     * Set when a first-page load starts and cleared when it ends.
     */
    private var loading = false
    private val log: DebugLog = FlipboardWidgetManager.instance.log
    private val disposables = mutableListOf<Disposable>()

    /**
     * Items of the section that can be shown in the widgets.
     */
    var items: List<FeedItem> = listOf()
        private set

    /**
     * With widgets disabled nothing is subscribed or fetched, so items stays empty and dispose has
     * nothing to release.
     */
    init {
        if (FlipboardManager.instance.config.isWidgetEnabled) {
            // Watch for any change in this section, and notify the corresponding widgets
            // to refresh their content.
            section.itemEventBus.events().doOnNext(object : Consumer<Section.SectionItemEvent> {
                override fun accept(itemEvent: Section.SectionItemEvent) {
                    // Load-more pages are ignored, and the loading flag lets only the first
                    // Started event of a fetch send a broadcast.
                    if (itemEvent is Section.SectionItemEvent.Started && !itemEvent.isLoadMore && !loading) {
                        broadcastAction(WidgetAction.Action.ACTION_WIDGET_LOADING.keyValue)
                        loading = true
                    } else if (itemEvent is Section.SectionItemEvent.Finished || itemEvent is Section.SectionItemEvent.Failed) {
                        if (!itemEvent.isLoadMore) {
                            if (log.isEnabled) {
                                Log.d(
                                    if (log === DebugLog.MAIN) DebugLog.tag else DebugLog.tag + ": " + log.prefix,
                                    "widgetSection, fetch end"
                                )
                            }
                            // An empty result keeps the previous list, so after an Error or empty
                            // fetch the widgets go on showing their old items.
                            if (!section.items.isEmpty()) {
                                rebuildItems()
                            }
                            // Widgets already told a load started get a refresh; otherwise a
                            // standard update is sent.
                            broadcastAction(if (loading) {
                                WidgetAction.Action.ACTION_WIDGET_REFRESH.keyValue
                            } else {
                                AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            })
                            // Cleared so the next fetch can announce loading again.
                            loading = false
                        }
                    }
                }
            }).subscribeWith(ObserverAdapter<Section.SectionItemEvent>()).let { disposables.add(it) }
            // The fetch starts after the event watcher is registered.
            SectionFetcher.fetch(section, true)
            ResourceUtils.observeOnMain(section.itemListObservable).doOnNext(object : Consumer<List<FeedItem?>> {
                override fun accept(items: List<FeedItem?>) {
                    // Qualified name is needed because the lambda parameter shadows the property.
                    // Only an emission arriving while the widget list is still empty fills it;
                    // later changes reach the widgets through the Finished handling above.
                    if (this@SectionWidgetUpdater.items.isEmpty()) {
                        rebuildItems()
                        broadcastAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    }
                }
            }).subscribeWith(ObserverAdapter<List<FeedItem?>>()).let { disposables.add(it) }
        }
    }

    /**
     * Checks if the given [FeedItem] matches the required criteria to be shown in the widget.
     *
     * @param item the item to check
     *
     * @return `true` if the given item matches the criteria, `false` otherwise.
     */
    private fun isEligible(item: FeedItem): Boolean {
        return FeedItemUtils.isValidItem(item) && !section.isItemHidden(item) && !item.isStoryBoard() && !item.isAlbum() && item.getNsfw() == 0
    }

    /**
     * Sends the given action to the widget of [FlipboardWidgetSmall] and [FlipboardWidgetMedium] classes.
     *
     * @param action the name of the action to send
     */
    private fun broadcastAction(action: String) {
        broadcastToWidgets(FlipboardWidgetMedium::class.java, action)
        broadcastToWidgets(FlipboardWidgetSmall::class.java, action)
    }

    /**
     * Sends the given action to the widgets of the given class that show this section.
     *
     * @param widgetClass class of the widget to update
     * @param action the name of the action to send
     */
    private fun broadcastToWidgets(widgetClass: Class<*>, action: String) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // getAppWidgetIds returns every placed widget of the class; only those bound to this
        // section's id are kept so other sections' widgets are left alone.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, widgetClass.name)).filter {
            FlipboardWidgetManager.instance.getSectionIdForWidget(context, it) == section.sectionId
        }.toIntArray()
        // No broadcast when no widget of this class shows the section.
        if (appWidgetIds.isNotEmpty()) {
            val intent = Intent(context, widgetClass)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            intent.action = action
            context.sendBroadcast(intent)
        }
    }

    /**
     * Cleans up the subscriptions made by this updater.
     */
    fun dispose() {
        for (d in disposables) {
            d.dispose()
        }
    }

    /**
     * Rebuilds [items] from the section's items that can be shown in the widget and have
     * an image. Groups are replaced by their child items that can be shown and have an image.
     */
    fun rebuildItems() {
        val result = mutableListOf<FeedItem>()
        // Runs before items is read.
        section.prepareItems()
        for (item in section.items) {
            if (isEligible(item)) {
                val childItems = item.getItems()
                // Groups are expanded only when the group itself is eligible. E.g. a group with 3
                // children, 2 eligible with images, adds those 2 and not the group. A group whose
                // children are null falls through and is kept only if it has its own image.
                if (item.isGroup() && childItems != null) {
                    result.addAll(childItems.filter { childItem ->
                        isEligible(childItem) && childItem.getAvailableImage() != null
                    })
                    continue
                }
                if (item.getAvailableImage() != null) {
                    result.add(item)
                }
            }
        }
        // Assigned once at the end, so readers never see a partly built list.
        items = result
    }

    /**
     * Return the corresponding [Section] instance associated to this updater.
     */
    fun getSection() = section
}
