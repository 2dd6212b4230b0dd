/*
 * Decides, for each privacy regulation, whether the user must be asked before personalised ads,
 * and records the answer. Each ConsentGate first reads a developer override from the settings
 * store and otherwise asks a predicate on the server config. The answer is stored as a boolean
 * under the gate's own key, so "asked yet" means that key exists at all. The two objects are the
 * CCPA and GDPR gates. The two managers wrap them with the dialogs, string resources and override
 * options the rest of the app uses.
 */
package flipboard.app

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import flipboard.service.AppPreferences
import flipboard.service.ConfigManager
import flipboard.service.ConfigSetting
import flipboard.service.EventBus

/**
 * One privacy consent that ads wait for. It is asked for when the server's config says the user's
 * region needs it, unless the developer screen's override (an option's ordinal) forces it on or
 * off. The user's answer is kept in the settings store; [consentReadyBus] tells when it is given.
 */
open class ConsentGate internal constructor(
    private val decisionKey: String,
    private val overrideKey: String,
    private val requiredByConfig: (ConfigSetting) -> Boolean,
) {
    /**
     * Posts the user's answer each time setConsent runs, whether it came from the dialog or from
     * another caller.
     */
    val consentReadyBus = EventBus<Boolean>()

    /** 0 no override, 1 forced on, 2 forced off (the options' ordinals). */
    private fun override(): Int = AppPreferences.preferences.getString(overrideKey, null)?.toIntOrNull() ?: 0

    /**
     * An override of 1 or 2 wins over the server. Any other value, including a missing or
     * non-numeric string (read as 0), defers to the config.
     */
    fun isRequired(): Boolean = when (override()) {
        1 -> true
        2 -> false
        else -> requiredByConfig(ConfigManager.getConfig())
    }

    /**
     * True only while consent is needed and no answer, yes or no, has been stored; clear() makes
     * it true again.
     */
    fun isAwaitingConsent(): Boolean = isRequired() && !AppPreferences.preferences.contains(decisionKey)

    /** Whether personalised ads may be shown: consent not needed, or given. */
    fun isGranted(): Boolean = !isRequired() || AppPreferences.preferences.getBoolean(decisionKey, false)

    /**
     * The answer is stored before it is posted, so listeners that read isGranted see the new
     * answer.
     */
    fun setConsent(granted: Boolean) {
        AppPreferences.preferences.edit().putBoolean(decisionKey, granted).apply()
        consentReadyBus.post(granted)
    }

    fun clear() {
        AppPreferences.preferences.edit().remove(decisionKey).apply()
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons, and each
     * button stores and posts an answer.
     */
    internal fun showDialog(activity: Activity, title: Int, message: Int, accept: Int, decline: Int) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(accept) { _, _ -> setConsent(true) }
            .setNegativeButton(decline) { _, _ -> setConsent(false) }
            .show()
    }
}

/** The California (CCPA) "do not sell" choice. */
object CcpaConsent : ConsentGate("ccpa_consent_granted", "pref_key_override_enable_ccpa_consent", { it.ccpaConsentRequired })

/** The EU (GDPR) consent to personalised ads. */
object GdprConsent : ConsentGate("gdpr_consent_granted", "pref_key_override_enable_gdpr_consent", { it.gdprConsentRequired })

object CcpaConsentManager {
    // The entries' ordinals are the values override() understands: 0, 1 and 2.
    enum class CcpaConsentOption(val displayName: String) {
        NO_OVERRIDE("No override (server decides)"),
        FORCE_ENABLE("Force enable"),
        FORCE_DISABLE("Force disable"),
    }

    fun clearConsentData(context: android.content.Context) = CcpaConsent.clear()

    fun shouldShowSettings(): Boolean = CcpaConsent.isRequired()

    fun showConsentSettings(activity: Activity) = CcpaConsent.showDialog(activity, R.string.ccpa_consent_title,
        R.string.ccpa_consent_message, R.string.ccpa_consent_allow, R.string.ccpa_consent_do_not_sell)
}

object GdprConsentManager {
    enum class GdprConsentOption(val displayName: String) {
        NO_OVERRIDE("No override (server decides)"),
        FORCE_ENABLE("Force enable"),
        FORCE_DISABLE("Force disable"),
    }

    fun clearConsentData(context: android.content.Context) = GdprConsent.clear()

    fun shouldShowSettings(): Boolean = GdprConsent.isRequired()

    /** Shows the consent prompt when the answer is still awaited; true when it did. */
    fun shouldCheck(activity: Activity): Boolean {
        // Returns false without showing anything once any answer is stored or consent isn't
        // required.
        if (!GdprConsent.isAwaitingConsent()) return false
        showConsentSettings(activity)
        return true
    }

    fun showConsentSettings(activity: Activity) = GdprConsent.showDialog(activity, R.string.gdpr_consent_title,
        R.string.gdpr_consent_message, R.string.gdpr_consent_accept, R.string.gdpr_consent_decline)
}
