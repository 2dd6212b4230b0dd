/*
 * Holds the feature flags that Experiments sets from assigned experiment groups, and exposes them
 * as read-only properties. In debug builds most getters first read a numeric override string from
 * AppPreferences. There, 0 or a missing value means no override, and any other value decides the
 * result outright. Release builds return only the stored flag. Each flag keeps its value until its
 * setter is called again.
 */
package app.experiment

import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager

import app.util.ResourceUtils

object ExperimentOverrides {
    private var paywallIndicator = false
    private var paywallAlways = false
    private var paywallBadge = false
    private var magazineCarousel = false
    private var viewHistoryPrompt = false
    private var viewHistoryEnabled = false
    private var viewHistoryCompact = false

    val isPaywallIndicator: Boolean
        get() = if (FlipboardManager.instance.isDebugBuild) {
            // Because also is inline, this return leaves the getter itself. Value 4 gives true,
            // and 3 or any other nonzero value gives false.
            ResourceUtils.getStringOrNull(AppPreferences.preferences, "pref_key_experiment_override_paywall_indicator")?.toInt()?.also { debugOverride ->
                if (debugOverride != 0) return debugOverride == 4
            }
            paywallIndicator
        } else paywallIndicator

    /**
     * Debug builds report true whatever paywallAlways holds, and no preference is read.
     */
    val isPaywallAlways: Boolean
        get() = FlipboardManager.instance.isDebugBuild || paywallAlways

    val isPaywallBadge: Boolean
        get() = if (FlipboardManager.instance.isDebugBuild) {
            // Shares the indicator's preference key: 3 means badge only and 4 means badge plus
            // indicator, so both give true here.
            ResourceUtils.getStringOrNull(AppPreferences.preferences, "pref_key_experiment_override_paywall_indicator")?.toInt()?.also { debugOverride ->
                if (debugOverride != 0) return debugOverride == 3 || debugOverride == 4
            }
            paywallBadge
        } else paywallBadge

    val isMagazineCarousel: Boolean
        get() = if (FlipboardManager.instance.isDebugBuild) {
            // Only 3 turns the carousel on, the same group that applyMagazineCarouselGroup treats
            // as on.
            ResourceUtils.getStringOrNull(AppPreferences.preferences, "pref_key_magazine_carousel_override")?.toInt()?.also { debugOverride ->
                if (debugOverride != 0) return debugOverride == 3
            }
            magazineCarousel
        } else magazineCarousel

    val isViewHistoryPrompt: Boolean
        get() {
            if (FlipboardManager.instance.isDebugBuild) {
                // The three view-history getters read one key whose values follow
                // applyDisplayGroup: 3 compact, 4 enabled, 5 compact with prompt, 6 enabled with
                // prompt. Here 5 or 6 yields the prompt.
                val debugOverride = ResourceUtils.getStringOrNull(AppPreferences.preferences, "pref_key_view_history_override")?.toInt()
                if (debugOverride != null && debugOverride != 0) {
                    return debugOverride == 5 || debugOverride == 6
                }
            }

            return viewHistoryPrompt
        }
    val isViewHistoryEnabled: Boolean
        get() {
            if (FlipboardManager.instance.isDebugBuild) {
                val debugOverride = ResourceUtils.getStringOrNull(AppPreferences.preferences, "pref_key_view_history_override")?.toInt()
                if (debugOverride != null && debugOverride != 0) {
                    // For example, 6 gives true, while 3 or 5 give false.
                    return debugOverride == 4 || debugOverride == 6
                }
            }

            return viewHistoryEnabled
        }
    val isViewHistoryCompact: Boolean
        get() {
            if (FlipboardManager.instance.isDebugBuild) {
                val debugOverride = ResourceUtils.getStringOrNull(AppPreferences.preferences, "pref_key_view_history_override")?.toInt()
                if (debugOverride != null && debugOverride != 0) {
                    // Compact holds only for 3 and 5, so one override value never makes both this
                    // and isViewHistoryEnabled true.
                    return debugOverride == 3 || debugOverride == 5
                }
            }

            return viewHistoryCompact
        }

    /**
     * Allow setting overrides from the experiments system.
     */
    fun setPaywallIndicator(value: Boolean) {
        paywallIndicator = value
    }

    fun setPaywallAlways(value: Boolean) {
        paywallAlways = value
    }

    fun setPaywallBadge(value: Boolean) {
        paywallBadge = value
    }

    fun setMagazineCarousel(value: Boolean) {
        magazineCarousel = value
    }

    fun setViewHistoryPrompt(value: Boolean) {
        viewHistoryPrompt = value
    }

    fun setViewHistoryEnabled(value: Boolean) {
        viewHistoryEnabled = value
    }

    fun setViewHistoryCompact(value: Boolean) {
        viewHistoryCompact = value
    }
}
