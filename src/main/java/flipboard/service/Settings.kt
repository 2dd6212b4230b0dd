/*
 * Reads and writes the content cache key under "content_cache" in the app preferences; it is null
 * when unset.
 */
package flipboard.service

/** The user's app settings that live in the settings store. */
class Settings {
    var contentCacheKey: String?
        get() = AppPreferences.preferences.getString("content_cache", null)
        set(value) = AppPreferences.preferences.edit().putString("content_cache", value).apply()
}
