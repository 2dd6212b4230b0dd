/*
 * Decides whether the FTV home tab is shown by combining a debug override with a user-bucketed
 * three-way experiment. shouldShowFtvHome checks the override first, then the bucket assignment,
 * and shows the tab when neither gives a group. Bucketing happens only after the eligibility flag
 * has been set through setEligible. Each successful lookup records the assignment with
 * Experiments.
 */
package experiments

import app.experiment.ExperimentBuckets
import app.experiment.Experiments
import app.util.getStringOrNull
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import java.util.Locale

object FtvHomeExperiment {
    /**
     * Keys are the strings overrideGroup parses from its preference, and "0" means no override.
     * Group id 2 has no entry here.
     */
    val ftvHomeNames : LinkedHashMap<String, String> = linkedMapOf(Pair("0", "(No override)"),
        Pair("1", "Show FTV Home as tab"),
        Pair("3", "Show Notifications as tab"))

    /**
     * The ranges stop at 90. A user that no range matches gets null from resolveGroup, so
     * shouldShowFtvHome returns true.
     */
    private enum class FtvHomeGroup(val lowerBound : Int, val upperBound : Int, val groupId: Int, val showFtvHomeTab: Boolean) {
        // Three-way split, 30% each.
        CONTROL_1(1, 30, 1, true),
        CONTROL_2(31, 60, 2, true),
        TOPIC_LIST_3(61, 90, 3, false)
    }

    /**
     * The group picked in the override setting, if overrides are enabled.
     */
    private fun overrideGroup() : FtvHomeGroup? {
        if (!FlipboardManager.instance.experimentOverridesEnabled()) {
            return null
        }
        // A missing preference reads as "0". An id that matches no group also yields null.
        val groupID = (AppPreferences.prefs().getStringOrNull("pref_key_ftv_home_replace_experiment_override") ?: "0").toInt()
        if (groupID == 0) {
            return null
        }
        for (item in FtvHomeGroup.values()) {
            if (item.groupId == groupID) {
                return item
            }
        }
        return null
    }

    private fun resolveGroup() : FtvHomeGroup? {
        // Only users whose default locale language matches that of Locale.US are bucketed. Users
        // in other locales, and skipped or restricted users, get no group.
        if ( FlipboardManager.skipExperiments || FlipboardManager.instance.isRestrictedFromExperiments() || Locale.getDefault().language != Locale.US.language) {
            return null
        }
        if (!isEligible()) {
            // Do not place into bucket until eligibility has been determined.
            return null
        }

        val userID = FlipboardManager.instance.currentUserId()
        if (userID != null) {
            for (item in FtvHomeGroup.values()) {
                // The first matching range wins, and it is recorded as a client experiment on
                // every call that reaches this point.
                if (ExperimentBuckets.inBucket(689, userID, 100, item.lowerBound, item.upperBound)) {
                    Experiments.addClientExperiment(689.toString(), item.groupId.toString())
                    return item
                }
            }
        }
        // Do not create experiment object if one is not set.

        return null
    }

    /**
     * Whether FTV home should be shown as a tab; true when no group applies.
     */
    fun shouldShowFtvHome() : Boolean {
        // The override beats bucketing. For example, override 3 gives TOPIC_LIST_3 and so false,
        // even for an eligible user in a control range.
        return (overrideGroup() ?: resolveGroup())?.showFtvHomeTab ?: true
    }

    fun isEligible() : Boolean {
        return AppPreferences.prefs().getBoolean("pref_key_eligible_for_ftv_home_replace_experiment", false)
    }

    fun setEligible(eligible : Boolean) {
        val editor = AppPreferences.prefs().edit()
        editor.putBoolean("pref_key_eligible_for_ftv_home_replace_experiment", eligible)
        editor.apply()
    }
}
