/*
 * Runs on each start from the launcher: it notes a custom-shortcut launch and records the launch,
 * then either goes straight to the main screen or shows onboarding pages with a button. Both
 * routes end in launchMain, which starts the main screen and finishes this one.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.res2.StringRes
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.util.UserEngagement

/**
 * The launcher's entry: opens the main screen and closes itself. The first launch shows the
 * onboarding pages first; their button opens the main screen as the first launch.
 */
class LaunchActivity : FlipboardActivity() {

    override fun getNavFrom(): String = "app_launch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("from_custom_shortcut", false)) {
            FlipboardManager.instance.setLaunchSource("custom_shortcut")
        }
        UserEngagement.recordAppLaunch()
        // Once the flag is saved, later starts skip onboarding and use the intent's nav-from, or
        // "startup" when there is none.
        if (AppPreferences.preferences().getBoolean(PREF_ONBOARDING_SEEN, false)) {
            launchMain(getMainIntent(intent.getStringExtra(EXTRA_NAV_FROM) ?: "startup"))
            return
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 gives the pager all the height the button leaves.
            addView(ViewPager(context).apply { adapter = OnboardingPagerAdapter() }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(Button(context).apply {
                setText(StringRes.onboarding_get_started)
                setOnClickListener {
                    // The flag is written before the main screen opens, so onboarding appears only
                    // until the button is pressed once.
                    AppPreferences.preferences().edit().putBoolean(PREF_ONBOARDING_SEEN, true).apply()
                    launchMain(getMainIntent("firstlaunch"))
                }
            })
        })
    }

    companion object {
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"
        const val PREF_ONBOARDING_SEEN = "onboarding_seen"

        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent =
            Intent(context, LaunchActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
