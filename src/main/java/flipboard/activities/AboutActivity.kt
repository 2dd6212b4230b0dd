/*
 * Builds the about screen in code, with no layout file: the app name, a version line and a
 * licences button in a centred vertical LinearLayout. The button opens GenericFragmentActivity
 * with the licences title and this screen's nav-from tag.
 */
package flipboard.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.res2.StringRes
import flipboard.service.FlipboardManager

/**
 * The app's name and version, and a way to the open-source licences.
 */
class AboutActivity : FlipboardActivity() {
    override fun getNavFrom(): String = "about"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringRes.about_title)
        val manager = FlipboardManager.instance
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply {
                setText(StringRes.app_name)
                textSize = 24f
                gravity = Gravity.CENTER
            })
            addView(TextView(context).apply {
                // The format gets the version name first and the version code second.
                text = getString(StringRes.about_version_format, manager.appVersionName, manager.appVersionCode)
                gravity = Gravity.CENTER
            })
            addView(Button(context).apply {
                setText(StringRes.licenses_title)
                setOnClickListener {
                    // getNavFrom passes "about" on as where the licences screen was opened from.
                    startActivity(GenericFragmentActivity.createIntent(context, getString(StringRes.licenses_title), 15, getNavFrom()))
                }
            })
        })
    }
}
