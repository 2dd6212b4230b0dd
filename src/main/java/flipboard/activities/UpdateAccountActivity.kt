/*
 * Builds a padded form with the current username filled in and a save button. Saving sends the
 * trimmed name to the repository; once the updated user comes back, the form installs it, answers
 * RESULT_OK and closes.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.res2.StringRes
import flipboard.service.FlipboardManager

/**
 * Edits the signed-in user's name.
 */
class UpdateAccountActivity : FlipboardActivity() {
    override fun getNavFrom(): String = "update_account"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringRes.edit_account)
        val manager = FlipboardManager.instance
        val nameView = EditText(this).apply {
            setHint(StringRes.login_name_hint)
            isSingleLine = true
            setText(manager.user.username)
        }
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(nameView)
            addView(Button(context).apply {
                setText(StringRes.save_button)
                setOnClickListener {
                    // Trimmed first, so a name of only spaces counts as empty, and "  x  " is sent
                    // as "x".
                    val name = nameView.text.toString().trim()
                    if (name.isEmpty()) {
                        // An empty name sends nothing and marks the field with the hint text as
                        // its error.
                        nameView.error = getString(StringRes.login_name_hint)
                    } else {
                        // If the request fails, the screen stays open with the typed name, so the
                        // user can try again.
                        manager.repository.updateAccount(name).subscribe({ user ->
                            manager.setUser(user)
                            setResult(RESULT_OK)
                            finish()
                        }, { toaster.showError(getString(StringRes.action_failed)) })
                    }
                }
            })
        })
    }
}
