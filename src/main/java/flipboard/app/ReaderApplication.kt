/*
 * Sets the app up in a fixed order when its process starts. The manager comes first, since the ad
 * session needs its version name. Then come the locale, experiments, the remote config fetch, ad
 * measurement, crash reporting and the launcher icon, and finally the section reload.
 */
package flipboard.app

import android.app.Application
import ads.OmidSessions
import app.experiment.ActivateOnComplete
import app.experiment.Experiments
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.util.CrashReporter
import flipboard.util.ErrorReporter
import flipboard.util.LauncherShortcutManager

/**
 * The application: creates the services when Android starts the app, then loads the user's
 * sections, the server config and the remote config; crashes are recorded from then on (launches by LaunchActivity).
 */
open class ReaderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val manager = FlipboardManager(this)
        LocaleManager.applyLocale(this)
        Experiments.loadFrom(AppPreferences.preferences)
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(ActivateOnComplete)
        // Errors from the ad session are passed to the error reporter together with their extra
        // data.
        OmidSessions.activate(this, manager.appVersionName) { error, extra -> ErrorReporter.report(error, extra) }
        CrashReporter.install()
        LauncherShortcutManager.updateLauncherIconState()
        manager.reloadSections()
    }
}
