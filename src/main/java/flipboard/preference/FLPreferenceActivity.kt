/*
 * Hosts the root settings fragment in one container and swaps in each sub-screen an entry names,
 * showing that entry's title in the bar while the sub-screen is open. An intent extra can ask the
 * root fragment to open one of its dialogs on arrival.
 */
package flipboard.preference

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.res2.IdRes
import app.res2.StringRes
import flipboard.activities.FlipboardActivity

/**
 * The settings screen: hosts [SettingsFragment] and opens the screens its entries name.
 */
class FLPreferenceActivity : FlipboardActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun getNavFrom(): String = "settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(StringRes.settings_title)
        // The container gets a known id so the first fragment and every sub-screen are all
        // replaced into it.
        setContentView(FrameLayout(this).apply { id = IdRes.fragment_container })
        supportFragmentManager.addOnBackStackChangedListener {
            // Going back to the root restores the settings title that onPreferenceStartFragment
            // replaced.
            if (supportFragmentManager.backStackEntryCount == 0) setTitle(StringRes.settings_title)
        }
        // Only on a first creation; after a recreation the fragment manager restores the fragments
        // itself.
        if (savedInstanceState == null) {
            // A missing extra reads as 0, which takeIf turns into null, so no dialog is asked for.
            val dialog = intent.getIntExtra(SettingsFragment.ARGUMENT_DIALOG_TO_OPEN, 0)
            supportFragmentManager.beginTransaction()
                .replace(IdRes.fragment_container, SettingsFragment.newInstance(dialog.takeIf { it != 0 }))
                .commit()
        }
    }

    /**
     * Instantiates the class the entry's fragment attribute names, hands it the entry's extras as
     * arguments and pushes it on the back stack; returning true tells the library the navigation
     * is done.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val fragment: Fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, pref.fragment)
        fragment.arguments = pref.extras
        title = pref.title
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    companion object {
        /** openDialog is one of SettingsFragment's ARGUMENT_VALUE_PICK_* values, opened on arrival. */
        fun createIntent(context: Context, openDialog: Int? = null): Intent =
            Intent(context, FLPreferenceActivity::class.java).apply {
                openDialog?.let { putExtra(SettingsFragment.ARGUMENT_DIALOG_TO_OPEN, it) }
            }

        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }
    }
}
