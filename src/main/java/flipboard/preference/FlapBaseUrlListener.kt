/*
 * On click, opens ServerConfig's URL editor with a callback that refreshes the summary from the
 * stored URL and logs an event; the click is reported as handled right away.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.service.ServerConfig

class FlapBaseUrlListener(private val target: Preference): Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        ServerConfig.editFlapBaseUrl(target.context) {
            target.setSummary(ServerConfig.getFlapBaseUrl())
            EventTracker.logEvent(target.context, "Flap base URL changed")
        }
        return true
    }
}
