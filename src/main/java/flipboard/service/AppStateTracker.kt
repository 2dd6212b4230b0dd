/*
 * Keeps a weak reference to the most recently resumed activity; ActivityTracker forwards to the
 * same reference.
 */
package flipboard.service

import android.app.Activity
import java.lang.ref.WeakReference

/** Knows the app's activity in front, for services that must show something on it. */
object AppStateTracker {
    /**
     * Weak so a finished activity can still be collected; get then returns null.
     */
    private var resumed: WeakReference<Activity>? = null

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    /** The last resumed activity, while it is not finishing. */
    @JvmStatic
    fun currentActivity(): Activity? = resumed?.get()?.takeUnless { it.isFinishing }
}

/** The same tracker, under the name the tablet screens use. */
object ActivityTracker {
    @JvmStatic
    fun onActivityResumed(activity: Activity) = AppStateTracker.onActivityResumed(activity)
}
