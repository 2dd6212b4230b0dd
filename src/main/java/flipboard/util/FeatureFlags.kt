package flipboard.util

import flipboard.service.FlipboardManager

/**
 * Feature switches that depend on the user's state.
 */
object FeatureFlags {
    /** Sharing into a magazine needs an account, so a user who is not signed in must log in first. */
    @JvmStatic
    fun requiresLogin(): Boolean = !FlipboardManager.instance.isSignedIn() || FlipboardManager.instance.isAnonymous
}
