/*
 * Reads and writes the content server's base URL in the app preferences, and offers a dialog that
 * edits it.
 */
package flipboard.service

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/**
 * Where the content server is: a setting in the app's store, edited on the developer screen.
 * The default is this machine.
 */
object ServerConfig {
    const val PREF_KEY = "pref_key_flap_base_url"
    const val DEFAULT_BASE_URL = "http://localhost:8088/"

    @JvmStatic
    fun getFlapBaseUrl(): String {
        val url = AppPreferences.preferences?.getString(PREF_KEY, null)
        // A missing, empty or blank stored value falls back to the default.
        return if (url.isNullOrBlank()) DEFAULT_BASE_URL else url
    }

    @JvmStatic
    fun setFlapBaseUrl(url: String?) {
        // Trims and ensures a trailing slash: " abc " is stored as "abc/". An empty result is
        // stored empty, which reads back as the default, and null removes the key.
        val value = url?.trim()?.let { if (it.isEmpty() || it.endsWith("/")) it else "$it/" }
        AppPreferences.preferences.edit().putString(PREF_KEY, value).apply()
    }

    /** Asks for a new base URL; an empty answer goes back to the default. */
    fun editFlapBaseUrl(context: Context, onChanged: () -> Unit) {
        val input = EditText(context)
        input.setText(getFlapBaseUrl())
        AlertDialog.Builder(context)
            .setTitle("Flap base URL")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                setFlapBaseUrl(input.text.toString())
                // Runs only after OK and after the new value is stored, so the callback reads the
                // new URL.
                onChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
