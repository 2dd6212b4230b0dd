/*
 * Shows a titled screen that holds only a centred text view with the no-blocked-users message; it
 * loads no data and has no actions.
 */
package flipboard.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import app.res2.StringRes

/**
 * The users the user blocked. Nothing in the app blocks users, so the list is empty.
 */
class ManageBlockedUsersActivity : FlipboardActivity() {
    override fun getNavFrom(): String = "blocked_users"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringRes.settings_blocked_users)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(StringRes.blocked_users_none)
        })
    }
}
