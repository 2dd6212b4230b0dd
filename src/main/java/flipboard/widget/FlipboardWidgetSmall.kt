/*
 * Acts as an app widget provider that writes a section's newest item titles into RemoteViews,
 * using the shared updater from FlipboardWidgetManager. Subclasses pass another layout and item
 * count, as the medium widget does with three. Besides the standard broadcasts, it handles a
 * loading action, which swaps in a loading layout, and a refresh action, which rebuilds the views
 * through onUpdate. Deleting a widget asks the manager to release its updaters once none are left.
 */
package flipboard.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.res2.IdRes
import app.res2.LayoutRes
import app.res2.StringRes
import flipboard.activities.LaunchActivity
import flipboard.preference.FLPreferenceActivity
import flipboard.preference.SettingsFragment

/**
 * Home-screen widget with the newest story of its section; a tap opens the app, a tap on the title the
 * update interval setting.
 */
open class FlipboardWidgetSmall(
    private val layoutId: Int = LayoutRes.widget_small,
    private val itemCount: Int = 1
) : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without ids gives an empty array, so the loading and refresh branches then
        // do nothing.
        val ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: IntArray(0)
        // Any other action goes to the base class, which passes the standard update and delete
        // broadcasts on to onUpdate and onDeleted.
        when (intent.action) {
            WidgetAction.Action.ACTION_WIDGET_LOADING.keyValue -> ids.forEach {
                AppWidgetManager.getInstance(context).updateAppWidget(it, RemoteViews(context.packageName, LayoutRes.appwidget_loading))
            }
            WidgetAction.Action.ACTION_WIDGET_REFRESH.keyValue -> onUpdate(context, AppWidgetManager.getInstance(context), ids)
            else -> super.onReceive(context, intent)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            appWidgetManager.updateAppWidget(id, createViews(context, id))
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        FlipboardWidgetManager.instance.releaseIfUnused(context)
    }

    private fun createViews(context: Context, appWidgetId: Int): RemoteViews {
        val updater = FlipboardWidgetManager.instance.updaterFor(context, appWidgetId)
        // Without an updater, as for an unknown section, the widget shows the app name and the
        // no-items line.
        val items = updater?.items.orEmpty()
        val views = RemoteViews(context.packageName, layoutId)
        views.setTextViewText(IdRes.widget_title, updater?.getSection()?.title ?: context.getString(StringRes.app_name))
        // Only the first itemCount of the three view ids are filled. A medium widget with two
        // items shows both titles and leaves the third row empty, while with no items only the
        // first row shows the no-items text.
        ITEM_VIEW_IDS.take(itemCount).forEachIndexed { i, viewId ->
            views.setTextViewText(viewId, items.getOrNull(i)?.title ?: if (i == 0) context.getString(StringRes.widget_no_items) else "")
        }
        // The new-task flag is set because the activity is started from the home screen rather
        // than from an existing task of the app.
        val open = Intent(context, LaunchActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        views.setOnClickPendingIntent(IdRes.widget_root,
            PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // The title opens the settings on the update interval picker.
        val pick = FLPreferenceActivity.createIntent(context, SettingsFragment.ARGUMENT_VALUE_PICK_WIDGET_UPDATE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        views.setOnClickPendingIntent(IdRes.widget_title,
            PendingIntent.getActivity(context, 1, pick, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        return views
    }

    private companion object {
        val ITEM_VIEW_IDS = intArrayOf(IdRes.widget_item_1, IdRes.widget_item_2, IdRes.widget_item_3)
    }
}
