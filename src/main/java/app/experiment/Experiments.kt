/*
 * Builds the comma-separated list of experiment entries in the form id_group, gathered from
 * several sources: client entries saved in shared preferences, a fixed tablet or phone entry,
 * server assignments, flea assignments, handled client tests and Firebase Remote Config values.
 * loadFrom restores the server and flea JSON from preferences, and saveServerExperiments stores a
 * new server map. Both end in parseServerExperiments, which routes known client tests to apply
 * methods that set ExperimentOverrides flags. Only the two parse methods are synchronized on this
 * object.
 */
package app.experiment

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import flipboard.service.FlipboardManager
import flipboard.util.ErrorReporter

import app.json.JsonUtils
import app.util.MapUtils
import app.util.ResourceUtils

import java.util.Locale

object Experiments {
    /**
     * Comma-joined server entries that are not client tests, or null when the last parse found
     * none.
     */
    private var serverExperiments: String? = null
    private var fleaExperiments: String? = null
    /**
     * Replaced with a fresh builder at the start of each parseServerExperiments call, so it only
     * ever holds the handled client tests from the latest map.
     */
    private var clientExperiments: StringBuilder = StringBuilder()

    @JvmStatic
    fun addClientExperiment(experimentId: String, groupId: String) {
        // isBlank is also true for an empty string, so "" and "  " are both rejected with an
        // exception.
        if (experimentId.isBlank() || groupId.isBlank()) {
            throw IllegalArgumentException("Experiment Id:$experimentId or group id:$groupId is null or empty")
        }

        // For example, experiment "12" with group "3" is stored as "12_3".
        val key = "${experimentId}_$groupId"
        val currentClientExperiment = ResourceUtils.getStringOrNull(FlipboardManager.instance.sharedPreferences, "experiments_from_client")
        val updatedClientExperiments = if (currentClientExperiment.isNullOrBlank()) {
            key
        } else {
            // Whole entries are compared, so 1_2 is appended beside a stored 11_23.
            if (!currentClientExperiment.split(",").contains(key)) {
                "$currentClientExperiment,$key"
            } else {
                currentClientExperiment
            }
        }

        // The androidx edit extension applies the change asynchronously by default.
        FlipboardManager.instance.sharedPreferences.edit {
            putString("experiments_from_client", updatedClientExperiments)
        }
    }

    @JvmStatic
    fun getAllExperiments(): String {
        // The same key that addClientExperiment writes, so its entries show up here on the next
        // call.
        val clientExperiments = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null)

        // This entry is never blank, so the joined result is never empty.
        val appInstanceExperiment = "494_${if (ResourceUtils.isTablet(FlipboardManager.instance.appContext)) "2" else "1"}"

        val configInstance = FirebaseRemoteConfig.getInstance()
        // The values of the matching keys are used, not the keys, so each value must already be in
        // the id_group form.
        val remoteConfigKey = configInstance.getKeysByPrefix("flab_experiment_")

        val remoteConfigValues = remoteConfigKey.map { key ->
            configInstance.getString(key)
        }

        // Null and blank sources are dropped before joining. For example, with no stored client
        // entries, a phone, and server entries "10_2", the result starts "494_1,10_2". The
        // qualified name is needed because the local val shadows the field.
        return listOf(
            clientExperiments,
            appInstanceExperiment,
            serverExperiments,
            getFleaExperiments(),
            Experiments.clientExperiments.toString()
        ).plus(remoteConfigValues).filterNot { value ->
            value.isNullOrBlank()
        }.joinToString(",")
    }

    @JvmStatic
    fun getExperimentList(): List<String> {
        // Because getAllExperiments always has at least one entry, this list is never empty.
        return getAllExperiments().split(",")
    }

    private fun getFleaExperiments(): String? {
        val fleaExperiments = fleaExperiments
        // Returns null when no flea entries were parsed or when flea is turned off in the config.
        return fleaExperiments.takeUnless { fleaExperiments == null || !FlipboardManager.instance.config.isFleaEnabled }
    }

    /**
     * The return value tells parseServerExperiments whether to record the entry. Only group "1"
     * records it and sets paywallAlways. Any other group, opt-out or disabled experiments clear
     * the flag and return false.
     */
    private fun applyBooleanGroup(group: String): Boolean {
        if (FlipboardManager.instance.isExperimentsOptedOut || FlipboardManager.instance.isExperimentsDisabled) {
            ExperimentOverrides.setPaywallAlways(false)
            return false
        }

        return if (group == "1") {
            ExperimentOverrides.setPaywallAlways(true)
            true
        } else {
            ExperimentOverrides.setPaywallAlways(false)
            false
        }
    }

    private fun applyPaywallGroup(group: String): Boolean {
        if (FlipboardManager.instance.isExperimentsOptedOut || FlipboardManager.instance.isExperimentsDisabled) {
            ExperimentOverrides.setPaywallBadge(false)
            ExperimentOverrides.setPaywallIndicator(false)
            return false
        }

        // Only the language codes are compared, so an English locale from any country passes,
        // while a device in French leaves both flags off.
        if (Locale.getDefault().language != Locale.US.language) {
            ExperimentOverrides.setPaywallBadge(false)
            ExperimentOverrides.setPaywallIndicator(false)
            return false
        }

        // Groups "1" and "2" are still recorded even though they turn everything off. An unknown
        // group clears the flags and is not recorded.
        when (group) {
            "1", "2" -> { // Off
                ExperimentOverrides.setPaywallBadge(false)
                ExperimentOverrides.setPaywallIndicator(false)
            }
            "3" -> { // "Badge"
                ExperimentOverrides.setPaywallBadge(true)
                ExperimentOverrides.setPaywallIndicator(false)
            }
            "4" -> { // "Badge + Indicator"
                ExperimentOverrides.setPaywallBadge(true)
                ExperimentOverrides.setPaywallIndicator(true)
            }

            else -> {
                ExperimentOverrides.setPaywallBadge(false)
                ExperimentOverrides.setPaywallIndicator(false)
                return false
            }
        }

        return true
    }

    /**
     * The groups set the same combinations that the debug override values select in
     * ExperimentOverrides, and the opt-out and locale rules match applyPaywallGroup.
     */
    private fun applyDisplayGroup(group: String): Boolean {
        if (FlipboardManager.instance.isExperimentsOptedOut || FlipboardManager.instance.isExperimentsDisabled) {
            ExperimentOverrides.setViewHistoryEnabled(false)
            ExperimentOverrides.setViewHistoryCompact(false)
            ExperimentOverrides.setViewHistoryPrompt(false)
            return false
        }

        if (Locale.getDefault().language != Locale.US.language) {
            ExperimentOverrides.setViewHistoryEnabled(false)
            ExperimentOverrides.setViewHistoryCompact(false)
            ExperimentOverrides.setViewHistoryPrompt(false)
            return false
        }

        when (group) {
            "1", "2" -> { // Off
                ExperimentOverrides.setViewHistoryEnabled(false)
                ExperimentOverrides.setViewHistoryCompact(false)
                ExperimentOverrides.setViewHistoryPrompt(false)
            }
            "3" -> { // "Compact"
                ExperimentOverrides.setViewHistoryEnabled(false)
                ExperimentOverrides.setViewHistoryCompact(true)
                ExperimentOverrides.setViewHistoryPrompt(false)
            }
            "4" -> {
                ExperimentOverrides.setViewHistoryEnabled(true)
                ExperimentOverrides.setViewHistoryCompact(false)
                ExperimentOverrides.setViewHistoryPrompt(false)
            }
            "5" -> {
                ExperimentOverrides.setViewHistoryEnabled(false)
                ExperimentOverrides.setViewHistoryCompact(true)
                ExperimentOverrides.setViewHistoryPrompt(true)
            }
            "6" -> {
                ExperimentOverrides.setViewHistoryEnabled(true)
                ExperimentOverrides.setViewHistoryCompact(false)
                ExperimentOverrides.setViewHistoryPrompt(true)
            }

            else -> {
                ExperimentOverrides.setViewHistoryEnabled(false)
                ExperimentOverrides.setViewHistoryCompact(false)
                ExperimentOverrides.setViewHistoryPrompt(false)
                return false
            }
        }

        return true
    }

    /**
     * Unlike parseServerExperiments, this skips client tests entirely and sets no flags. It only
     * rebuilds fleaExperiments, which becomes null when no entry has a group.
     */
    @Synchronized
    private fun parseFleaTests(fleaExperimentsJSON: Map<String, Any>) {
        val stringBuilder = StringBuilder()

        for (key in fleaExperimentsJSON.keys) {
            val experiment = MapUtils.getMap(fleaExperimentsJSON, key)
            val isClientExperiment = MapUtils.getBoolean(experiment, "client_test", false)
            if (!isClientExperiment) {
                val assignedGroup = MapUtils.getString(experiment, "group", null)
                if (assignedGroup != null && assignedGroup.isNotBlank()) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(",")
                    }
                    stringBuilder.append(key)
                    stringBuilder.append("_")
                    stringBuilder.append(assignedGroup)
                }
            }
        }

        fleaExperiments = if (stringBuilder.isEmpty()) {
            null
        } else {
            stringBuilder.toString()
        }
    }

    @Synchronized
    private fun parseServerExperiments(experiments: Map<String, Any?>) {
        val serverExperimentsSB = StringBuilder()
        // The reset comes before the loop, so an experiment missing from the new map drops out of
        // the recorded list. Its ExperimentOverrides flags still keep their earlier values,
        // because apply methods run only for keys that are present.
        clientExperiments = StringBuilder()
        for (key in experiments.keys) {
            val experiment = MapUtils.getMap(experiments, key)
            val isClientExperiment = MapUtils.getBoolean(experiment, "client_test", false)
            val assignedGroup = MapUtils.getString(experiment, "group", null)
            if (assignedGroup != null && assignedGroup.isNotBlank()) {
                if (isClientExperiment) {
                    // Any key other than these four gives false, so unknown client tests are never
                    // recorded.
                    val handled = when (key) {
                        "678" -> {
                            applyBooleanGroup(assignedGroup)
                        }

                        "677" -> {
                            applyDisplayGroup(assignedGroup)
                        }

                        "684" -> {
                            applyPaywallGroup(assignedGroup)
                        }

                        "682" -> {
                            applyMagazineCarouselGroup(assignedGroup)
                        }

                        else -> false
                    }
                    // Entries are comma-separated only after the first, for example "677_3,684_4".
                    if (handled) {
                        if (clientExperiments.isNotEmpty()) {
                            clientExperiments.append(',')
                        }
                        clientExperiments.append(key)
                        clientExperiments.append('_')
                        clientExperiments.append(assignedGroup)
                    }
                } else {
                    if (serverExperimentsSB.isNotEmpty()) {
                        serverExperimentsSB.append(",")
                    }
                    serverExperimentsSB.append(key)
                    serverExperimentsSB.append("_")
                    serverExperimentsSB.append(assignedGroup)
                }
            }
        }
        serverExperiments = if (serverExperimentsSB.isEmpty()) {
            null
        } else {
            serverExperimentsSB.toString()
        }
    }

    /**
     * Unlike the other apply methods, this one does not check opt-out, disabled experiments or
     * locale.
     */
    private fun applyMagazineCarouselGroup(group: String): Boolean {
        when (group) { // Off
            "1", "2" -> {
                ExperimentOverrides.setMagazineCarousel(false)
            }
            "3" -> { // "On"
                ExperimentOverrides.setMagazineCarousel(true)
            }
            else -> {
                ExperimentOverrides.setMagazineCarousel(false)
                return false
            }
        }

        return true
    }

    /**
     * Server data is parsed before flea data. A missing key is skipped, and JSON that parses to
     * null is reported along with the raw text instead of being applied.
     */
    fun loadFrom(sharedPrefs: SharedPreferences) {
        val serverExperimentsJson = sharedPrefs.getString("experiments_from_server", null)
        if (serverExperimentsJson != null) {
            val experimentsMap = JsonUtils.fromJson(serverExperimentsJson, object : TypeToken<Map<String, Any>>() {})
            if (experimentsMap != null) {
                parseServerExperiments(experimentsMap)
            } else {
                ErrorReporter.report(RuntimeException("Experiments was null, but json was not"), serverExperimentsJson)
            }
        }
        val fleaExperimentsJson = sharedPrefs.getString("experiments_from_flea", null)
        if (fleaExperimentsJson != null) {
            val fleaExperimentsMap = JsonUtils.fromJson(fleaExperimentsJson, object : TypeToken<Map<String, Any>>() {})
            if (fleaExperimentsMap != null) {
                parseFleaTests(fleaExperimentsMap)
            } else {
                ErrorReporter.report(RuntimeException("Experiments from flea was null, but json was not"), fleaExperimentsJson)
            }
        }
    }

    @JvmStatic
    fun saveServerExperiments(experimentMap: Map<String, Any?>?) {
        if (experimentMap != null) {
            val editor = FlipboardManager.instance.sharedPreferences.edit()
            editor.putString("experiments_from_server", JsonUtils.toJson(experimentMap))
            // apply writes asynchronously, while parsing right after updates the in-memory lists
            // and flags at once. The stored copy is what loadFrom reads later.
            editor.apply()
            parseServerExperiments(experimentMap)
        }
    }
}
