/*
 * Runs Robolectric tests on experiment assignment. Server groups saved through Experiments switch
 * ExperimentOverrides flags and are reported as "id_group"; client buckets split users by uid; NGL
 * follows the user's choice before its experiments. Experiments and the overrides are objects that
 * keep their state between tests, so an After step resets the assignment. The helpers read the
 * flags in a fixed order and find a user's bucket, or a user inside a bucket range, by scanning
 * candidates.
 */
package app.experiment

import androidx.appcompat.app.AlertDialog
import experiments.FtvHomeExperiment
import experiments.NglExperiment
import experiments.TopicListExperiment
import flipboard.activities.SectionActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.preference.FLPreferenceActivity
import flipboard.preference.dialog
import flipboard.preference.idle
import flipboard.preference.nextScreen
import flipboard.service.AppPreferences
import flipboard.service.ConfigManager
import flipboard.service.FlipboardManager
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ExperimentsTest {
    private val manager get() = FlipboardManager.instance
    private val prefs get() = AppPreferences.preferences

    /**
     * The order is paywall badge, paywall indicator, magazine carousel, paywall always, view
     * history, and every asserted list follows it.
     */
    private fun flags() = with(ExperimentOverrides) { listOf(isPaywallBadge, isPaywallIndicator, isMagazineCarousel, isPaywallAlways, isViewHistoryEnabled) }
    private fun clientTest(group: String) = mapOf("client_test" to true, "group" to group)
    /**
     * Returns the first value v in 1 to 100 whose single-value range v..v matches the current uid,
     * which is that user's bucket.
     */
    private fun bucket(experiment: Int) = (1..100).first { ExperimentBuckets.inBucket(experiment, manager.user.uid, 100, it, it) }
    private fun userIn(experiment: Int, range: IntRange) {
        // Picks the first of user1 to user500 whose bucket falls in the range, and throws
        // NoSuchElementException when none does.
        manager.user.uid = (1..500).map { "user$it" }.first { ExperimentBuckets.inBucket(experiment, it, 100, range.first, range.last) }
    }

    /** The assignment lives in objects, which outlive the test's app. */
    @After
    fun forgetAssignment() {
        // Saving groups and then an empty map leaves no server experiment stored, so the next test
        // starts unassigned.
        Experiments.saveServerExperiments(mapOf("678" to clientTest("2"), "684" to clientTest("1"), "682" to clientTest("1"), "677" to clientTest("1")))
        Experiments.saveServerExperiments(emptyMap())
    }

    @Test
    fun serverGroupsAreReportedAppliedAndRestoredAtTheNextStart() {
        TestServer.file("config.json").writeText("""{"experiments": {"500": {"group": "2"}, "684": {"client_test": true, "group": "4"},
            "682": {"client_test": true, "group": "3"}, "678": {"client_test": true, "group": "1"}, "999": {"client_test": true, "group": "1"}}}""")
        ConfigManager.load()
        // The remote config's experiment (the server's remote-config.json), fetched and activated at the start, comes last.
        waitUntil { Experiments.getExperimentList().containsAll(listOf("500_2", "710_3")) }
        // Experiment 999 is in the config but not listed, while 494_1 is not in the config yet
        // leads the list.
        assertEquals(listOf("494_1", "500_2", "684_4", "682_3", "678_1", "710_3"), Experiments.getExperimentList())
        assertEquals(listOf(true, true, true, true, false), flags())

        // A new process starts with the flags off, then loads the stored assignment.
        with(ExperimentOverrides) { setPaywallBadge(false); setPaywallIndicator(false); setMagazineCarousel(false); setPaywallAlways(false) }
        // Reloading from the preferences must bring back the flags that were just cleared, which
        // shows the assignment was stored.
        Experiments.loadFrom(prefs)
        assertEquals(listOf(true, true, true, true, false), flags())
    }

    @Test
    fun optedOutAndNonEnglishUsersGetNoPaywallOrHistoryTreatment() {
        val groups = mapOf("684" to clientTest("4"), "682" to clientTest("3"), "677" to clientTest("4"))
        prefs.edit().putBoolean("pref_key_opt_out_experiments", true).commit()
        Experiments.saveServerExperiments(groups)
        assertEquals(listOf(false, false, true, false, false), flags()) // the carousel ignores opting out
        waitUntil { "710_3" in Experiments.getExperimentList() }
        // With opt-out on, 684 and 677 are neither applied nor reported, while 682 still is.
        assertEquals(listOf("494_1", "682_3", "710_3"), Experiments.getExperimentList())

        prefs.edit().putBoolean("pref_key_opt_out_experiments", false).commit()
        // The default locale is restored in finally, so a failing assertion cannot leave later
        // tests running in French.
        Locale.setDefault(Locale.FRANCE)
        try {
            Experiments.saveServerExperiments(groups)
            assertEquals(listOf(false, false, true, false, false), flags())
        } finally {
            Locale.setDefault(Locale.US)
        }
        Experiments.saveServerExperiments(groups)
        // The same groups, with opt-out off and an English locale, turn on every flag except
        // paywall always.
        assertEquals(listOf(true, true, true, false, true), flags())
    }

    @Test
    fun bucketsPlaceUsersInTheGroupOfTheirRangeAndRecordItOnce() {
        FtvHomeExperiment.setEligible(true)
        val recorded = mutableSetOf<String>()
        for (i in 1..300) {
            manager.user.uid = "user$i"
            val ftv = bucket(689)
            val topics = bucket(638)
            // Buckets 61 to 90 hide the home for an eligible user and every other bucket shows it,
            // so bucket 75 gives false.
            assertEquals("$ftv", ftv !in 61..90, FtvHomeExperiment.shouldShowFtvHome())
            // Each topic list group covers 25 buckets: buckets 1 to 25 are group 1 and 76 to 100
            // are group 4.
            assertEquals((topics - 1) / 25 + 1, TopicListExperiment.resolveGroup())
            // Only buckets 1 to 90 are recorded, in groups of 30: bucket 45 records 689_2 and
            // bucket 95 records nothing.
            if (ftv <= 90) recorded += "689_${(ftv - 1) / 30 + 1}"
            recorded += "638_${(topics - 1) / 25 + 1}"
        }
        // Three groups of 689 plus four of 638 give 7 distinct entries.
        assertEquals(7, recorded.size)
        val stored = prefs.getString("experiments_from_client", null)!!.split(",")
        assertEquals(recorded, stored.toSet())
        assertEquals(stored.size, stored.toSet().size)

        userIn(689, 61..90)
        FtvHomeExperiment.setEligible(false)
        // An ineligible user is shown the home even in the 61 to 90 range that hides it for
        // eligible users.
        assertTrue(FtvHomeExperiment.shouldShowFtvHome())
        prefs.edit().putBoolean("pref_key_opt_out_experiments", true).commit()
        assertNull(TopicListExperiment.resolveGroup())
    }

    @Test
    fun nglFollowsTheUsersChoiceElseItsExperiments() {
        Experiments.saveServerExperiments(mapOf("678" to clientTest("1"))) // the group offered the opt-in
        // Marks the location prompt as shown, so with its force switch off LocalTopicsPrompt
        // returns false and its dialog does not come first.
        prefs.edit().putBoolean("local_topics_prompt_shown", true).commit()
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java,
            HomeCarouselActivity.createIntent(manager.appContext, "startup")).setup().get()
        idle()
        // Accepting the first dialog is what turns NGL on, as the next assertion checks.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(NglExperiment.isNglEnabled())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(FLPreferenceActivity::class.java.name, nextScreen(home))

        // Clearing the user's choice hands the decision back to the experiments.
        NglExperiment.setNglToggle(null)
        prefs.edit().putBoolean("pref_key_eligible_for_ngl_experiment", true).putBoolean("pref_key_eligible_for_ngl_experiment_486", true).commit()
        for (i in 1..100) {
            manager.user.uid = "user$i"
            // With both eligibility prefs set, NGL is on for buckets 1 to 10 of 447 or 41 to 60 of
            // 486.
            assertEquals(bucket(447) in 1..10 || bucket(486) in 41..60, NglExperiment.isNglEnabled())
        }
        userIn(447, 1..10)
        val section = Robolectric.buildActivity(SectionActivity::class.java,
            SectionActivity.createIntent(manager.appContext, "auth/flipboard/coverstories", "test")).setup().get()
        // Turning NGL off while a section screen is open must disable it and finish that screen.
        NglExperiment.setNglToggle(false)
        assertFalse(NglExperiment.isNglEnabled())
        assertTrue(section.isFinishing)
    }
}
