package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.service.FlipboardManager
import flipboard.util.UserEngagement

/**
 * The launcher's entry: opens the main screen and closes itself.
 */
class LaunchActivity : FlipboardActivity() {

    override fun getNavFrom(): String = "app_launch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("from_custom_shortcut", false)) {
            FlipboardManager.instance.setLaunchSource("custom_shortcut")
        }
        UserEngagement.recordAppLaunch()
        launchMain(getMainIntent(intent.getStringExtra(EXTRA_NAV_FROM) ?: "startup"))
    }

    companion object {
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"

        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent =
            Intent(context, LaunchActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
