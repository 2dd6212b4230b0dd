/*
 * Places the user in one of four topic-list groups by quarter ranges of bucket 638 and returns
 * that group's client test number. getOverrideGroup always returns null, so resolveGroup always
 * goes to bucketing. Bucketing skips excluded users and records each assignment with Experiments.
 */
package experiments

import app.experiment.ExperimentBuckets
import app.experiment.Experiments
import flipboard.service.FlipboardManager

object TopicListExperiment {
    /**
     * Keys are group ids as strings, with "0" for no override.
     */
    val topicListNames : LinkedHashMap<String, String> = linkedMapOf(Pair("0", "(No override)"),
            Pair("1", "Topic List 1"),
            Pair("2", "Topic List 2"),
            Pair("3", "Topic List 3"),
            Pair("4", "Topic List 4"))

    /**
     * clientTestGroup equals groupId for all four entries, so resolveGroup returns 1 to 4.
     */
    private enum class TopicListGroup(val lowerBound : Int, val upperBound : Int, val groupId: Int, val clientTestGroup: Int) {
        TOPIC_LIST_1(1, 25, 1, 1),
        TOPIC_LIST_2(26, 50, 2, 2),
        TOPIC_LIST_3(51, 75, 3, 3),
        TOPIC_LIST_4(76, 100, 4, 4)
    }

    // No override group is set.
    private fun getOverrideGroup() : TopicListGroup? {
        return null
    }


    private fun findTopicListGroup() : TopicListGroup? {
        if ( FlipboardManager.skipExperiments || FlipboardManager.instance.isIneligibleForExperiments() || FlipboardManager.instance.isRestrictedFromExperiments()) {
            return null
        }
        val userID = FlipboardManager.instance.currentUserId()
        // A null user id gets no group and records nothing.
        if (userID != null) {
            for (item in TopicListGroup.values()) {
                if (ExperimentBuckets.inBucket(638, userID, 100, item.lowerBound, item.upperBound)) {
                    Experiments.addClientExperiment(638.toString(), item.groupId.toString())
                    return item
                }
            }
        }
        // Do not create experiment object if one is not set.

        return null
    }


    fun resolveGroup() : Int? {
        val group = if (getOverrideGroup() != null) getOverrideGroup() else findTopicListGroup()
        // Null when the user is skipped, ineligible or restricted, or matches no range.
        return group?.clientTestGroup
    }

}
