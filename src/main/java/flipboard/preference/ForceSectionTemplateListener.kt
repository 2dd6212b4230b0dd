/*
 * On click, asks SectionManager to pick a forced template; the callback shows the chosen name as
 * the summary, or "(Not forced)" when the selection is null.
 */
package flipboard.preference

import androidx.preference.Preference
import flipboard.gui.section.SectionManager

class ForceSectionTemplateListener(val target: Preference) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        SectionManager.pickForcedTemplate(target.context) { selectedTemplate ->
            target.setSummary(selectedTemplate ?: "(Not forced)")
        }
        return true
    }
}
