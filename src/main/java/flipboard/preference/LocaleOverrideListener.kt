/*
 * On click, records the current locale and opens LocaleManager's locale picker. Its callback
 * refreshes the summary from LocaleNameProvider, and logs an event only if the current locale
 * differs from the recorded one.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.app.LocaleManager

class LocaleOverrideListener(private val target: Preference) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val previousLocale = LocaleManager.getCurrentLocale()
        LocaleManager.changeLocale(target.context) {
            target.setSummary(LocaleNameProvider.invoke())
            if (LocaleManager.getCurrentLocale() != previousLocale) {
                EventTracker.logEvent(target.context, "Locale changed")
            }
        }
        return true
    }
}
