/*
 * Turns the application's activity callbacks into a stream of app-state events. The first read of
 * events registers the callbacks once and hands out the subject behind hide(). As a
 * PublishSubject, it gives each subscriber only the events sent after it subscribed.
 */
package app.toolbox.state

import android.app.Activity
import android.app.Application
import android.os.Bundle
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

sealed class AppStateEvent {
    /** The app came to the foreground: an activity started while none was. */
    object Foreground : AppStateEvent()

    /** An activity of the app resumed. */
    class Resumed(val activity: Activity) : AppStateEvent()
}

/**
 * Tells when the app comes to the foreground and when its activities resume. It listens to the
 * application's activity callbacks from the first use of [events] on.
 */
object AppStateHelper {
    private val subject = PublishSubject.create<AppStateEvent>()
    /**
     * Holds activities between onActivityStarted and onActivityStopped. An activity already
     * started before the first read of events is not in the set, so the next start then counts as
     * foreground.
     */
    private val startedActivities = mutableSetOf<Activity>()

    @JvmStatic
    val events: Observable<AppStateEvent> by lazy {
        val application = FlipboardManager.instance.appContext.applicationContext as Application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Within the app, the next activity starts before the previous one stops, so the
                // set stays non-empty and no Foreground is sent. Coming back after every activity
                // has stopped starts from an empty set.
                val wasBackground = startedActivities.isEmpty()
                startedActivities.add(activity)
                if (wasBackground) {
                    subject.onNext(AppStateEvent.Foreground)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                subject.onNext(AppStateEvent.Resumed(activity))
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities.remove(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        subject.hide()
    }
}
