/*
 * Adds only a nullable trackingId to the stock entry, and is open so other entries can extend it.
 */
package flipboard.preference

import android.content.Context
import androidx.preference.Preference

/**
 * A settings entry that carries the id its taps are tracked under.
 */
open class FLPreference(context: Context) : Preference(context) {
    var trackingId: String? = null
}
