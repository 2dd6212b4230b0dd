/*
 * Delegates each call, so it shares ConfigManager's cached object.
 */
package flipboard.service

/** The settings screens' view of the server config; the same object ConfigManager holds. */
object ConfigService {
    fun getConfigSetting(): ConfigSetting = ConfigManager.getConfig()
}
