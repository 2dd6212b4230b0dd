/*
 * Stores the user's media quality choice as an enum name in the preferences, with AUTO as the
 * fallback, and offers a single-choice dialog that writes it. The dialog lists the entries in
 * declaration order and preselects the current one by its ordinal. The index the user taps is
 * mapped back through values(), so the list and the stored name match only while that order holds.
 */
package flipboard.util

import android.content.Context
import app.res2.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.service.AppPreferences

/**
 * The quality media is loaded at, stored in the app preferences.
 */
enum class MediaQualityOption(private val displayNameResId: Int) {
    AUTO(StringRes.media_quality_auto),
    HIGH(StringRes.media_quality_high),
    LOW(StringRes.media_quality_low);

    fun getDisplayNameResId(): Int = displayNameResId

    companion object {
        private const val KEY = "pref_key_media_quality"

        /**
         * A missing stored name, or one that matches no entry, gives AUTO.
         */
        @JvmStatic
        fun getCurrentOption(): MediaQualityOption =
                values().firstOrNull { it.name == AppPreferences.preferences().getString(KEY, null) } ?: AUTO

        /** Lets the user pick an option; it is stored and its name handed to [onSelected]. */
        @JvmStatic
        fun showPicker(context: Context, onSelected: (String) -> Unit) {
            val names = values().map { context.getString(it.displayNameResId) }.toTypedArray()
            MaterialAlertDialogBuilder(context)
                    .setTitle(StringRes.settings_media_quality)
                    .setSingleChoiceItems(names, getCurrentOption().ordinal) { dialog, which ->
                        AppPreferences.preferences().edit().putString(KEY, values()[which].name).apply()
                        // The callback receives the localized display name, not the enum name that
                        // was stored.
                        onSelected(names[which])
                        dialog.dismiss()
                    }
                    .show()
        }
    }
}
