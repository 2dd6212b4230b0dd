/*
 * A lazily created, process-wide manager caches one updater per section id and runs a repeating
 * refresh on the main thread. Widget providers call updaterFor while building their views; the
 * first call for a section creates the updater and starts the refresh cycle. Each refresh fetches
 * every cached section and posts the next run. releaseIfUnused disposes all updaters and stops the
 * cycle once no widget is left. The interval is read from the preferences each time a refresh is
 * scheduled, so a choice made in the picker applies from the next scheduling.
 */
package flipboard.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.res2.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.SectionFetcher
import flipboard.util.DebugLog

/**
 * Keeps one [SectionWidgetUpdater] for each section that a home-screen widget shows, and refetches
 * those sections at the update interval chosen in the settings.
 */
class FlipboardWidgetManager private constructor() {
    val log = DebugLog("widget")
    /**
     * The map is keyed by section id. getSectionIdForWidget returns the same id for every widget,
     * so all widgets share one updater.
     */
    private val updaters = mutableMapOf<String, SectionWidgetUpdater>()
    /**
     * Posting to the main looper makes every refresh run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val refresh = Runnable {
        // Each run fetches every cached section and then posts itself again. The cycle goes on
        // until the map is empty at scheduling time or releaseIfUnused removes the callback.
        updaters.values.forEach { SectionFetcher.fetch(it.getSection(), true) }
        scheduleRefresh()
    }

    enum class UpdateInterval(val millis: Long, private val displayNameResId: Int) {
        /**
         * Each entry's millis is the delay between refreshes: 30 × 60,000 = 1,800,000 ms, and
         * three hours is 10,800,000 ms.
         */
        MINUTES_30(30 * 60_000L, StringRes.widget_interval_30_minutes),
        HOURS_1(60 * 60_000L, StringRes.widget_interval_1_hour),
        HOURS_3(3 * 60 * 60_000L, StringRes.widget_interval_3_hours);

        fun getDisplayNameResId(): Int = displayNameResId
    }

    /** Every widget shows the cover stories. */
    @Suppress("UNUSED_PARAMETER")
    fun getSectionIdForWidget(context: Context, appWidgetId: Int): String? = COVER_STORIES_ID

    /** The updater of the widget's section, created on first use; null when the section is unknown. */
    fun updaterFor(context: Context, appWidgetId: Int): SectionWidgetUpdater? {
        val sectionId = getSectionIdForWidget(context, appWidgetId) ?: return null
        // A cached updater is returned without rescheduling, so rebuilding the views does not push
        // back the next refresh.
        updaters[sectionId]?.let { return it }
        // An unknown section creates nothing and schedules nothing.
        val section = FlipboardManager.instance.getSection(sectionId) ?: return null
        // The updater outlives this call, so it keeps the application context rather than the
        // short-lived context a broadcast receiver is given.
        return SectionWidgetUpdater(context.applicationContext, section).also {
            updaters[sectionId] = it
            // Scheduling here restarts the countdown from now, using the current interval.
            scheduleRefresh()
        }
    }

    /** Drops the updaters once no widget of either size is left. */
    fun releaseIfUnused(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        // Both sizes are counted because the medium widget is its own provider component, even
        // though it extends the small one.
        val remaining = listOf(FlipboardWidgetSmall::class.java, FlipboardWidgetMedium::class.java)
            .sumOf { manager.getAppWidgetIds(ComponentName(context, it)).size }
        if (remaining == 0) {
            updaters.values.forEach { it.dispose() }
            updaters.clear()
            handler.removeCallbacks(refresh)
        }
    }

    private fun scheduleRefresh() {
        // Removing the callback first keeps at most one refresh pending, so repeated calls reset
        // the delay instead of stacking runs.
        handler.removeCallbacks(refresh)
        if (updaters.isNotEmpty()) {
            handler.postDelayed(refresh, getUpdateInterval().millis)
        }
    }

    companion object {
        private const val COVER_STORIES_ID = "auth/flipboard/coverstories"
        private const val PREF_KEY_INTERVAL = "widget_update_interval"

        val instance by lazy { FlipboardWidgetManager() }

        fun getUpdateInterval(): UpdateInterval {
            val name = AppPreferences.getPreferences().getString(PREF_KEY_INTERVAL, null)
            // A missing or unrecognised stored name gives one hour.
            return UpdateInterval.values().find { it.name == name } ?: UpdateInterval.HOURS_1
        }

        fun showUpdateIntervalPicker(context: Context, onSelected: (UpdateInterval) -> Unit) {
            val intervals = UpdateInterval.values()
            MaterialAlertDialogBuilder(context)
                .setTitle(StringRes.settings_widget_update_interval)
                .setSingleChoiceItems(intervals.map { context.getString(it.getDisplayNameResId()) }.toTypedArray(),
                    getUpdateInterval().ordinal) { dialog, which ->
                    AppPreferences.getPreferences().edit().putString(PREF_KEY_INTERVAL, intervals[which].name).apply()
                    // The interval is written before rescheduling because scheduleRefresh reads it
                    // back from the preferences. Reaching instance here creates the manager if
                    // needed, and with no updaters nothing is posted.
                    instance.scheduleRefresh()
                    onSelected(intervals[which])
                    dialog.dismiss()
                }.show()
        }
    }
}
