/*
 * Each Toggle reads its key from the settings store on every call, so a change made on the Labs
 * screen counts at the next read.
 */
package flipboard.preference

import flipboard.service.AppPreferences

/**
 * Switches kept in the settings store; the Labs screen edits them.
 */
object Prefs {
    class Toggle(val key: String, private val defaultValue: Boolean) {
        fun isEnabled(): Boolean = AppPreferences.getPreferences().getBoolean(key, defaultValue)
    }

    /** Card headers stay at the top of a feed while the cards under them scroll. */
    val stickyHeaders = Toggle("pref_key_sticky_headers", false)
}
