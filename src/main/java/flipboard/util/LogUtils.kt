/*
 * Writes the current user's signed-in flag, anonymous flag and section count as one info line,
 * which Logger drops while the main log is disabled.
 */
package flipboard.util

import flipboard.service.FlipboardManager

/**
 * Writes a snapshot of the app's state to the main debug log, e.g. before an override changes it.
 */
object LogUtils {
    @JvmStatic
    fun logCurrentState() {
        val manager = FlipboardManager.instance
        Logger.main.info("state: signedIn=${manager.isSignedIn()} anonymous=${manager.isAnonymous} " +
                "sections=${manager.user.sections.size}")
    }
}
