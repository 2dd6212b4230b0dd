/*
 * Decides whether NGL is on. A stored user toggle wins; otherwise the manager's default, or
 * membership in either of two bucketed experiments, enables it. Each experiment needs its own
 * stored eligibility flag and a user not excluded from experiments. showOptInPromptIfNeeded uses
 * this state to show a one-time opt-in dialog. Accepting it stores the toggle, which refreshes
 * feeds and closes open section screens.
 */
package experiments

import android.app.Activity
import app.experiment.ExperimentBuckets
import app.experiment.ExperimentOverrides
import app.res2.StringRes
import app.usage.UsageTracker
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.gui.PromptDialog
import flipboard.io.FeedSync
import flipboard.preference.FLPreferenceActivity
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

object NglExperiment {
    private fun isEligibleFromPrefs(): Boolean {
        return AppPreferences.prefs().getBoolean("pref_key_eligible_for_ngl_experiment", false)
    }

    private fun isEligibleFromPrefs486(): Boolean {
        return AppPreferences.prefs().getBoolean("pref_key_eligible_for_ngl_experiment_486", false)
    }

    private fun inNglExperiment(): Boolean {
        // Eligibility needs the user to be neither ineligible nor restricted, plus the stored
        // flag. The bucket check for 447 covers range 1–10 and runs whether or not the user is
        // eligible.
        val eligible = !(FlipboardManager.instance.isIneligibleForExperiments() || FlipboardManager.instance.isRestrictedFromExperiments()) &&
                isEligibleFromPrefs()
        val inBucket = ExperimentBuckets.inBucket(447, FlipboardManager.instance.currentUserId(), 100, 1, 10)
        return eligible && inBucket
    }

    private fun inNgl486Experiment(): Boolean {
        val eligible = !(FlipboardManager.instance.isIneligibleForExperiments() || FlipboardManager.instance.isRestrictedFromExperiments()) &&
                isEligibleFromPrefs486()
        // Same shape as inNglExperiment, but with its own flag, the number 486 and range 41–60.
        val inBucket = ExperimentBuckets.inBucket(486, FlipboardManager.instance.currentUserId(), 100, 41, 60)
        return eligible && inBucket
    }

    fun isEduPromptDisplayed(): Boolean {
        return AppPreferences.prefs().getBoolean("pref_key_ngl_edu_prompt_displayed", false)
    }

    fun getNglToggle(): Boolean? {
        // contains separates "never set", which returns null, from an explicit false.
        return if (AppPreferences.nglPrefs().contains("pref_key_ngl_toggle")) {
            AppPreferences.nglPrefs().getBoolean("pref_key_ngl_toggle", false)
        } else {
            null
        }
    }

    fun isNglEnabled(): Boolean {
        // An explicit toggle, even false, overrides the default and both experiments. Only when
        // the toggle is unset are the three combined with OR; for example, an unset toggle plus a
        // match for 447 gives true.
        return getNglToggle() ?: (FlipboardManager.instance.nglEnabledByDefault() || inNglExperiment() || inNgl486Experiment())
    }

    fun setEduPromptDisplayed(displayed: Boolean) {
        val editor = AppPreferences.prefs().edit()
        editor.putBoolean("pref_key_ngl_edu_prompt_displayed", displayed)
        editor.apply()
    }

    fun setNglToggle(toggle: Boolean?) {
        val editor = AppPreferences.nglPrefs().edit()
        // null clears the choice, so isNglEnabled falls back to the default and the experiments
        // again.
        if (toggle == null) {
            editor.remove("pref_key_ngl_toggle")
        } else {
            editor.putBoolean("pref_key_ngl_toggle", toggle)
        }
        // commit writes synchronously before the refresh and activity finishing below; its boolean
        // result is ignored.
        editor.commit()
        // Only a concrete choice refreshes feeds and finishes every open SectionActivity. Clearing
        // the toggle does neither.
        if (toggle != null) {
            FeedSync.refresh()
            FlipboardActivity.forEachInstance(SectionActivity::class.java) { sectionActivity -> sectionActivity.finish() }
        }
    }

    fun showOptInPromptIfNeeded(activity: Activity): Boolean {
        // Requires the paywall-always override, no earlier prompt, no stored toggle, and NGL
        // currently off.
        if (ExperimentOverrides.isPaywallAlways && !isEduPromptDisplayed() && getNglToggle() == null && !isNglEnabled()) {
            // Marked before the dialog shows, so the prompt is never offered again, even if it is
            // dismissed without a choice.
            setEduPromptDisplayed(true)

            UsageTracker.recordEvent(UsageEvent.ItemType.ngl_opt_in_prompt)
            PromptDialog.create(activity, StringRes.ngl_opt_in_prompt_title, StringRes.ngl_opt_in_prompt_message).also { nglPrompt ->
                nglPrompt.setPositiveButton(StringRes.ngl_opt_in_prompt_positive) {
                    UsageTracker.recordEventResult(UsageEvent.ItemType.ngl_opt_in_prompt, true)
                    // Stores the opt-in, which refreshes feeds and finishes section activities
                    // before the welcome dialog opens.
                    setNglToggle(true)

                    UsageTracker.recordEvent(UsageEvent.ItemType.ngl_opt_in_welcome_prompt)
                    PromptDialog.create(activity, StringRes.ngl_opt_in_welcome_prompt_title, StringRes.ngl_opt_in_welcome_prompt_message).also { welcomePrompt ->
                        welcomePrompt.setPositiveButton(StringRes.ngl_opt_in_welcome_prompt_positive) {
                            UsageTracker.recordEventResult(UsageEvent.ItemType.ngl_opt_in_welcome_prompt, true)

                            // Opens preferences from the same activity that hosted both dialogs.
                            FLPreferenceActivity.start(activity)
                        }
                        welcomePrompt.setNegativeButton(StringRes.ngl_opt_in_welcome_prompt_negative)
                    }.show()
                }
                nglPrompt.setNegativeButton(StringRes.ngl_opt_in_prompt_negative)
            }.show()

            // true tells the caller a prompt is being shown; false means the conditions were not
            // met.
            return true
        }
        return false
    }
}
