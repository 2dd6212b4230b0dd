/*
 * On click, clears GDPR consent data through GdprConsentManager, logs the same event name the CCPA
 * clear listener uses, and reports the click as handled.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.app.GdprConsentManager

class GdprConsentClearListener(
    private val target: Preference
): Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        GdprConsentManager.clearConsentData(target.context)
        EventTracker.logEvent(target.context, "Consent data cleared")
        return true
    }
}
