/*
 * Pairs each option's key with the string resource that names the option on screen;
 * getDisplayNameResId hands out that resource id.
 */
package flipboard.preference

import app.res2.StringRes

/**
 * Whether feed content is kept on the device; the key is stored in the settings.
 */
enum class ContentCacheOption(val key: String, private val displayNameResId: Int) {
    ENABLED("enabled", StringRes.content_cache_enabled),
    DISABLED("disabled", StringRes.content_cache_disabled);

    fun getDisplayNameResId(): Int = displayNameResId
}
