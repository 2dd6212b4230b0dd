/*
 * Signs the user in from one name field and reports the outcome to the opener. launch packs the
 * nav-from tag, the login-only flag and an optional message into the intent and registers a result
 * listener. onCreate builds the form from those extras, and signIn trims the name, asks the shared
 * manager to sign in and sets RESULT_OK before finishing. Leaving any other way, such as Back,
 * keeps the default RESULT_CANCELED, which onResult sees as not signed in.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.StringRes
import flipboard.service.FlipboardManager

/**
 * Sign-in and sign-up: the server signs in any non-empty name. Answers RESULT_OK once signed in.
 */
class AccountLoginActivity : FlipboardActivity() {
    /**
     * Both are set in onCreate, before any click can reach signIn.
     */
    private lateinit var nameView: EditText
    private lateinit var signInButton: Button

    /**
     * Falls back to "login" when the activity was started without the extra.
     */
    override fun getNavFrom(): String = intent.getStringExtra(EXTRA_NAV_FROM) ?: "login"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loginOnly = intent.getBooleanExtra(EXTRA_LOGIN_ONLY, false)
        setTitle(if (loginOnly) StringRes.log_in else StringRes.sign_up)
        // 16 dp in pixels, truncated: density 2.625 gives 42.
        val padding = (16 * resources.displayMetrics.density).toInt()
        nameView = EditText(this).apply {
            setHint(StringRes.login_name_hint)
            inputType = InputType.TYPE_CLASS_TEXT
            isSingleLine = true
        }
        signInButton = Button(this).apply {
            setText(if (loginOnly) StringRes.log_in else StringRes.sign_up)
            setOnClickListener { signIn() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // The message row appears only when the opener passed a message through LoginOptions.
            intent.getStringExtra(EXTRA_MESSAGE)?.let { message -> addView(TextView(context).apply { text = message }) }
            addView(nameView)
            addView(signInButton)
        })
    }

    private fun signIn() {
        val name = nameView.text.toString().trim()
        if (name.isEmpty()) {
            nameView.error = getString(StringRes.login_name_hint)
            return
        }
        // Disabled so one tap sends one request. Both outcomes hide the loading indicator, but
        // only failure re-enables the button, since success finishes the screen.
        signInButton.isEnabled = false
        loadingIndicator.show()
        FlipboardManager.instance.signIn(name).subscribe({
            hideLoadingIndicator()
            setResult(RESULT_OK)
            finish()
        }, {
            hideLoadingIndicator()
            signInButton.isEnabled = true
            toaster.showError(getString(StringRes.login_error))
        })
    }

    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_LOGIN_ONLY = "extra_login_only"
        private const val EXTRA_MESSAGE = "extra_login_message"

        /**
         * Opens the sign-in screen; onResult gets whether the user signed in. loginOnly offers
         * signing in to an existing account rather than signing up.
         */
        @Suppress("UNUSED_PARAMETER")
        fun launch(activity: FlipboardActivity, navFrom: String, options: LoginOptions?, loginOnly: Boolean,
                   unused1: Boolean, unused2: Boolean, unused3: Boolean, unused4: Boolean,
                   requestCode: Int, onResult: (LoginResult) -> Unit) {
            val intent = Intent(activity, AccountLoginActivity::class.java)
                .putExtra(EXTRA_NAV_FROM, navFrom)
                .putExtra(EXTRA_LOGIN_ONLY, loginOnly)
                .putExtra(EXTRA_MESSAGE, options?.message)
            // Any result code other than RESULT_OK reports not signed in; the data intent is
            // ignored.
            activity.startActivityForResultWithListener(intent, requestCode) { _, resultCode, _ ->
                onResult(LoginResult(resultCode == RESULT_OK))
            }
        }

        fun startLogin(activity: FlipboardActivity, navFrom: String, options: LoginOptions, onResult: (LoginResult) -> Unit) {
            // Always offers signing in rather than sign-up, under the fixed REQUEST_LOGIN code.
            launch(activity, navFrom, options, true, false, false, false, false, REQUEST_LOGIN, onResult)
        }

        private const val REQUEST_LOGIN = 1337
    }
}
