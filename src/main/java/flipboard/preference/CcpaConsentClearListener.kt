/*
 * On click, clears CCPA consent data through CcpaConsentManager, then logs a tracker event and
 * reports the click as handled.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.app.CcpaConsentManager

class CcpaConsentClearListener(
    private val target: Preference
): Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        CcpaConsentManager.clearConsentData(target.context)
        EventTracker.logEvent(target.context, "Consent data cleared")
        return true
    }
}
