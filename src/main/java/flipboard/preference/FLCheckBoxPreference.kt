/*
 * Adds only a nullable trackingId to the stock checkbox; it stays null until a caller sets it.
 */
package flipboard.preference

import android.content.Context
import androidx.preference.CheckBoxPreference

/**
 * A settings checkbox that carries the id its taps are tracked under.
 */
class FLCheckBoxPreference(context: Context) : CheckBoxPreference(context) {
    var trackingId: String? = null
}
