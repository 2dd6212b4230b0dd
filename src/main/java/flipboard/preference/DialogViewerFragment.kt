/*
 * Builds one entry in code whose click shows the NGL opt-in prompt with the real title, message
 * and button texts.
 */
package flipboard.preference

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.res2.StringRes
import flipboard.gui.PromptDialog

/**
 * Developer screen that shows the app's prompts on demand, to check how they look.
 */
class DialogViewerFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        screen.addPreference(Preference(requireContext()).apply {
            title = "NGL opt-in prompt"
            isIconSpaceReserved = false
            setOnPreferenceClickListener {
                // Needs the hosting activity to show the dialog; the positive button gets an empty
                // action and the negative one no action, so tapping either changes no setting
                // here.
                PromptDialog.create(requireActivity(), StringRes.ngl_opt_in_prompt_title, StringRes.ngl_opt_in_prompt_message).also {
                    it.setPositiveButton(StringRes.ngl_opt_in_prompt_positive) {}
                    it.setNegativeButton(StringRes.ngl_opt_in_prompt_negative)
                }.show()
                true
            }
        })
        preferenceScreen = screen
    }
}
