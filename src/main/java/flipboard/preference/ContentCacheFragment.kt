/*
 * Builds a two-entry settings screen in code: one entry shows the size of the app's cache
 * directory, the other empties it. Clearing drops the in-memory items through
 * FlipboardManager.clearCache, deletes every file and folder under the cache directory, stores the
 * new size and refreshes the first entry's summary. The size is measured again by walking the
 * directory each time the summary is built.
 */
package flipboard.preference

import android.os.Bundle
import android.text.format.Formatter
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.res2.StringRes
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import java.io.File

/**
 * Shows how much room the cached content takes and empties the cache.
 */
class ContentCacheFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val usagePref = Preference(context).apply {
            setTitle(StringRes.settings_content_cache_usage)
            // Measured once when the screen is built; afterwards only the clear action updates it.
            summary = getCacheUsageSummary()
            isIconSpaceReserved = false
        }
        screen.addPreference(usagePref)
        screen.addPreference(Preference(context).apply {
            setTitle(StringRes.content_cache_clear)
            isIconSpaceReserved = false
            setOnPreferenceClickListener {
                FlipboardManager.instance.clearCache()
                context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                // The settings screen refreshes its usage summary when "cache_size" changes.
                AppPreferences.getPreferences().edit().putLong("cache_size", cacheSize()).apply()
                usagePref.summary = getCacheUsageSummary()
                true
            }
        })
        preferenceScreen = screen
    }

    companion object {
        /**
         * Recursive: a folder counts as the sum of its children, so a folder with files of 1000
         * and 2000 bytes plus a subfolder holding 500 gives 3500; a folder whose listing fails
         * counts 0.
         */
        private fun sizeOf(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()

        private fun cacheSize(): Long = sizeOf(FlipboardManager.instance.appContext.cacheDir)

        /** The size of the cached content, e.g. "1.2 MB". */
        fun getCacheUsageSummary(): CharSequence? =
            Formatter.formatShortFileSize(FlipboardManager.instance.appContext, cacheSize())
    }
}
