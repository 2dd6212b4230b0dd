/*
 * Test application that runs before the app's own start-up. It resets the test server's data, then
 * commits preferences that point the server setting at that server and mark onboarding as seen.
 */
package flipboard.testing

import flipboard.activities.LaunchActivity
import flipboard.app.ReaderApplication
import flipboard.service.ServerConfig

/** The app as Android starts it, with the server setting pointed at the test's stand-in server, past the onboarding. */
class TestApp : ReaderApplication() {
    override fun onCreate() {
        TestServer.reset()
        // commit() writes synchronously, so super.onCreate already reads these values.
        getSharedPreferences("flipboard_settings", MODE_PRIVATE).edit()
            .putString(ServerConfig.PREF_KEY, TestServer.baseUrl).putBoolean(LaunchActivity.PREF_ONBOARDING_SEEN, true).commit()
        super.onCreate()
    }
}
