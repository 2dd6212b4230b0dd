/*
 * Accepts a tap only when at least 500 ms have passed since the last accepted one; ignored taps
 * leave the timestamp as it was.
 */
package flipboard.activities

import android.os.SystemClock

/**
 * Drops a second tap that comes too soon after the first, so a double tap opens one dialog.
 */
object ClickGuard {
    private const val MIN_INTERVAL_MS = 500L
    /**
     * Starts far in the past without overflowing the subtraction, so the first tap is always
     * accepted.
     */
    private var lastClick = Long.MIN_VALUE / 2

    @JvmStatic
    fun shouldIgnoreClick(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - lastClick < MIN_INTERVAL_MS) {
            return true
        }
        lastClick = now
        return false
    }
}
