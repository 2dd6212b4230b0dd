/*
 * Keeps an optional language tag in the settings store. It makes that tag, or the system locale
 * when none is stored, the app's default locale and resource configuration. changeLocale writes
 * the tag and immediately calls applyLocale, which is also what the app calls at start.
 */
package flipboard.app

import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AlertDialog
import flipboard.service.AppPreferences
import java.util.Locale

/** The developer screen's locale override: kept in settings, applied at start and when changed. */
object LocaleManager {
    private const val PREF_KEY = "pref_key_locale_override"

    /** The override's language tag, or null when the app follows the system locale. */
    fun getLocaleOverride(): String? = AppPreferences.preferences.getString(PREF_KEY, null)

    fun getSystemLocaleName(): String = systemLocale().toLanguageTag()

    fun getCurrentLocale(): Locale = getLocaleOverride()?.let { Locale.forLanguageTag(it) } ?: systemLocale()

    /**
     * Reads the device-wide configuration, so it reports the system's first locale even after
     * applyLocale has changed the app's locale.
     */
    private fun systemLocale(): Locale = Resources.getSystem().configuration.locales[0]

    /** Lets the user pick a locale (or the system's); it applies at once. */
    fun changeLocale(context: Context, onDone: () -> Unit) {
        // Keeps only region-qualified locales with no variant or script, for example en-US but not
        // plain en, with duplicates removed and sorted by tag.
        val tags = Locale.getAvailableLocales()
            .filter { it.country.isNotEmpty() && it.variant.isEmpty() && it.script.isEmpty() }
            .map { it.toLanguageTag() }.distinct().sorted()
        val labels = listOf(context.getString(R.string.locale_follow_system)) + tags
        // Row 0 is the system choice, so tag i sits at row i+1. A stored tag that is not in the
        // list gives indexOf -1, which checks row 0.
        AlertDialog.Builder(context)
            .setSingleChoiceItems(labels.toTypedArray(), getLocaleOverride()?.let { tags.indexOf(it) + 1 } ?: 0) { dialog, which ->
                AppPreferences.preferences.edit().putString(PREF_KEY, if (which == 0) null else tags[which - 1]).apply()
                applyLocale(context.applicationContext)
                dialog.dismiss()
                onDone()
            }
            .show()
    }

    /** Makes the current locale the app's default and its resources' locale. */
    @Suppress("DEPRECATION")
    fun applyLocale(context: Context) {
        val locale = getCurrentLocale()
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
