/*
 * Throws a RuntimeException on any click of the preference it is set on, so it never returns a
 * value.
 */
package flipboard.preference

import androidx.preference.Preference

/**
 * Crashes the app on purpose, to try crash reporting.
 */
object TestCrashListener : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        throw RuntimeException("Test crash")
    }
}
