/*
 * getConfig resolves the config once, from memory, else the stored JSON, else the defaults, and
 * caches the result; load replaces the memory and stored copies and hands the experiments on.
 */
package flipboard.service

import app.experiment.Experiments
import core.json.JsonSerializationWrapper

/**
 * Holds the server config: the last one loaded is kept in the settings store, so a start without
 * the server still has it; [load] asks the server for a fresh one.
 */
object ConfigManager {
    private const val PREF_KEY = "server_config"
    private var config: ConfigSetting? = null

    @JvmStatic
    fun getConfig(): ConfigSetting {
        return config ?: (AppPreferences.preferences.getString(PREF_KEY, null)
                ?.let { JsonSerializationWrapper.fromJson(it, ConfigSetting::class.java) }
                ?: ConfigSetting()).also { config = it }
    }

    @JvmStatic
    fun config(): ConfigSetting = getConfig()

    @JvmStatic
    fun load() {
        // Asynchronous; on failure only a log line is written and the previous config stays in
        // use.
        FlipboardManager.instance.repository.config().subscribe({ fresh ->
            config = fresh
            AppPreferences.preferences.edit().putString(PREF_KEY, JsonSerializationWrapper.toJson(fresh)).apply()
            Experiments.saveServerExperiments(fresh.experiments)
        }, { ServiceLogger.log.printf("config failed: %s", it) })
    }
}
