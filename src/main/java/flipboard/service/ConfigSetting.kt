/*
 * A plain holder of the config fields, each exposed as a Java field and starting at the value used
 * when the server sends none.
 */
package flipboard.service

/**
 * The app's config as the content server sends it (config.json); a field the server leaves out
 * keeps the default here.
 */
class ConfigSetting {
    @JvmField var isFleaEnabled = false
    @JvmField var isWidgetEnabled = true
    @JvmField var allowedVideoFileExtensions: List<String> = listOf("mp4", "m3u8", "webm")
    @JvmField var installFlipboardShortcutFromBriefing = false
    @JvmField var enableFlipboardIconInAppDrawerFromBriefing = false
    @JvmField var happyUserHasOwnLocale = false
    @JvmField var happyUserMinimumDaysSinceLastCrash = 7
    @JvmField var happyUserMinimumDetailViewsSinceLastCrash = 10
    @JvmField var activeUserMinimumAppUsesLastPeriod = 3
    @JvmField var activeUserMinimumAppUsesPeriod = 7
    /**
     * Group name to its types; the value may be a map, a list or a single type, and null means no
     * groups.
     */
    @JvmField var pushNotificationSettingsGrouped: Map<String, Any>? = null
    @JvmField var privacyPolicyURLString: String? = null
    @JvmField var briefingPlus = false
    @JvmField var restrictedMode = false
    @JvmField var hideNglToggle = false
    @JvmField var nglEnabledByDefault = false
    /**
     * Either this or the user's opt-out makes FlipboardManager treat the user as ineligible for
     * experiments.
     */
    @JvmField var experimentsDisabled = false
    /** Whether the server found the user in a region where CCPA or GDPR consent is asked for. */
    @JvmField var ccpaConsentRequired = false
    @JvmField var gdprConsentRequired = false
    /** Server-assigned experiment groups, handed to Experiments. */
    @JvmField var experiments: Map<String, Any?>? = null
}
