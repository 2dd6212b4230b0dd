/*
 * Decides whether a user counts as happy from persisted counters: crash time, detail views since
 * that crash, and launch timestamps within a recent window. recordCrash, incrementDetailViews and
 * recordAppLaunch update the counters as events happen, and isHappyUser compares them with remote
 * config thresholds. A separate in-memory flag is set and then consumed once.
 */
package flipboard.util

import android.annotation.SuppressLint
import android.text.format.DateUtils
import app.toolbox.getStringSetOrNull
import flipboard.service.AppPreferences
import flipboard.service.ConfigManager
import flipboard.service.FlipboardManager

/**
 * Utility class to track the "engagement level" of a user.
 *
 * Basically, the goal is to detect when the user has been "happy" using the app for a while.
 */
object UserEngagement {

    private var detailFlag = false

    /**
     * Read and reset happen under the object's lock, so one set is never returned by two consumes.
     */
    @JvmStatic @Synchronized fun consumeFlag(): Boolean {
        val flag = detailFlag
        detailFlag = false
        return flag
    }

    @JvmStatic @Synchronized fun setFlag(flag: Boolean) {
        detailFlag = flag
    }

    private const val LAST_CRASH_KEY = "happy_user_key_last_crash"
    private const val DETAIL_VIEWS_KEY = "happy_user_key_detail_views_since_last_crash"
    private const val LAUNCHES_LAST_PERIOD_KEY = "active_user_key_app_launches"

    @SuppressLint("CommitPrefEdits")
    @JvmStatic fun recordCrash() {
        FlipboardManager.instance.prefs().run {
            // Removing the detail-view count restarts it from zero, so the view threshold must be
            // met again after each crash.
            edit().putLong(LAST_CRASH_KEY, System.currentTimeMillis()).remove(DETAIL_VIEWS_KEY).commit()
        }
    }

    private fun countRecentLaunches(): Int {
        val launchesSet = AppPreferences.preferences().getStringSetOrNull(LAUNCHES_LAST_PERIOD_KEY)
        return launchesSet?.size ?: 0
    }

    @JvmStatic fun isHappyUser(): Boolean {
        val prefs = FlipboardManager.instance.prefs()
        val config = ConfigManager.config()
        var lastCrashTime = prefs.getLong(LAST_CRASH_KEY, 0)
        // With no crash recorded, the first check stores now, so even a fresh install must wait
        // the minimum number of days.
        if (lastCrashTime == 0L) {
            lastCrashTime = System.currentTimeMillis()
            FlipboardManager.instance.prefs().edit().putLong(LAST_CRASH_KEY, lastCrashTime).apply()
        }
        val minimumDaysSinceLastCrash = config.happyUserMinimumDaysSinceLastCrash
        // With a minimum of 3 days, the crash must be at least 259200000 ms ago, and all four
        // conditions must hold.
        val minimumDetailViews = config.happyUserMinimumDetailViewsSinceLastCrash
        // 86400000 ms per day
        return System.currentTimeMillis() - lastCrashTime >= minimumDaysSinceLastCrash * DateUtils.DAY_IN_MILLIS && prefs.getInt(DETAIL_VIEWS_KEY, 0) >= minimumDetailViews
                && (!config.happyUserHasOwnLocale || TraceLog.isEnabled())
                && countRecentLaunches() >= config.activeUserMinimumAppUsesLastPeriod
    }

    @JvmStatic fun incrementDetailViews() {
        FlipboardManager.instance.prefs().edit()
                .putInt(DETAIL_VIEWS_KEY, FlipboardManager.instance.prefs().run { getInt(DETAIL_VIEWS_KEY, 0) + 1 })
                .apply()
    }

    @JvmStatic fun recordAppLaunch() {
        val launchesSet = AppPreferences.preferences().getStringSetOrNull(LAUNCHES_LAST_PERIOD_KEY) ?: emptySet()
        val config = ConfigManager.config()
        // Keeps only timestamps younger than the period. With a 7-day period and launches on days
        // 0 and 5, a launch on day 9 drops day 0 and stores days 5 and 9, so the count is 2.
        val newSet = launchesSet.map { it.toLong() }.filter { System.currentTimeMillis() - it < config.activeUserMinimumAppUsesPeriod * DateUtils.DAY_IN_MILLIS }.map { it.toString() }.toMutableSet()
        newSet.add(System.currentTimeMillis().toString())
        FlipboardManager.instance.prefs().edit().putStringSet(LAUNCHES_LAST_PERIOD_KEY, newSet).apply()
    }
}
