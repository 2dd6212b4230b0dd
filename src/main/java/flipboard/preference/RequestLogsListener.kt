/*
 * On click, builds a GenericFragmentActivity intent titled "Request Logs" and starts it from the
 * given settings fragment rather than from the preference's context.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.activities.GenericFragmentActivity

class RequestLogsListener(
    private val target: Preference,
    private val fragment: DeveloperSettingsFragment
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val intent = GenericFragmentActivity.createIntent(target.context, "Request Logs", 3, "settings")
        fragment.startActivity(intent)
        return true
    }
}
