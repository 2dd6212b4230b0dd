/*
 * Decides video support from the system's low-RAM flag.
 */
package flipboard.util

import android.app.ActivityManager
import android.content.Context
import flipboard.service.FlipboardManager

/**
 * Device capabilities the ad and media code checks.
 */
object DeviceUtils {
    /** Video ads are skipped on low-RAM devices. */
    @JvmStatic
    fun isVideoSupported(): Boolean {
        // A missing ActivityManager counts as supported, as does a device that is not low on RAM.
        val activityManager = FlipboardManager.instance.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return activityManager?.isLowRamDevice != true
    }
}
