/*
 * Opens the generic fragment screen once for each type code and checks the fragment it hosts, the
 * arguments it receives, the toolbar title, whether default transitions are used and the enter
 * animation set when it finishes. open builds the intent with a title naming the type and adds one
 * String or Uri extra when a value is given.
 */
package flipboard.activities

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import app.res.AnimRes
import flipboard.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class GenericFragmentActivityTest {
    private fun open(type: Int, extra: String? = null, value: Any? = null): GenericFragmentActivity {
        val intent = GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Title $type", type, "test")
        // Only String and Uri values are added; for null nothing is added, and extra is not used.
        when (value) {
            is String -> intent.putExtra(extra, value)
            is Uri -> intent.putExtra(extra, value)
        }
        return Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachTypeOpensItsFragmentWithTitleExtrasAndTransitions() {
        // Each case is a type code, the fragment's simple class name and an optional key and value
        // that must reach the fragment's arguments.
        val cases = listOf(
            Triple(2, "AccountsFragment", null), Triple(3, "RequestLogFragment", null),
            Triple(4, "UserListFragment", "extra_section_id" to "flipboard/list%2Ffollowers"),
            Triple(5, "SuggestedUsersFragment", "extra_user_id" to "u1"),
            Triple(10, "MagazineGridFragment", "extra_section_id" to "auth/magazine/weekend-reads"),
            Triple(12, "MagazineEmptyFragment", null),
            Triple(13, "BarcodeAuthenticatorFragment", "extra_token_uri" to Uri.parse("app://auth?token=t1")),
            Triple(15, "LicensesFragment", null),
            Triple(16, "MagazineContributorsFragment", "extra_section_id" to "auth/magazine/weekend-reads"),
            Triple(18, "PinValidatorFragment", null), Triple(26, "DiscoverFragment", null),
            Triple(27, "WebViewFragment", "extra_url" to "http://localhost/a"))
        for ((type, fragmentName, extra) in cases) {
            val activity = open(type, extra?.first, extra?.second)
            // The fragment is found by its fixed tag; the !! fails the case when none was added.
            val fragment = activity.supportFragmentManager.findFragmentByTag("generic_fragment_type")!!
            assertEquals(fragmentName, fragment.javaClass.simpleName)
            assert(fragment.view != null) { "type $type shows no view" }
            // The intent extra must arrive unchanged in the fragment's arguments.
            extra?.let { (key, value) -> assertEquals("type $type", value, fragment.requireArguments().get(key)) }
            // Types 16 and 26 are fullscreen, without a toolbar and so without the title.
            if (type == 16 || type == 26) assertNull(activity.getToolbar()) else assertEquals("Title $type", activity.getToolbar()!!.title)
            // Default transitions are on for every type except 5 and 26.
            assertEquals("type $type", type != 5 && type != 26, activity.useDefaultTransitions)
            activity.finish()
            val enter = shadowOf(activity).pendingTransitionEnterAnimationResourceId
            // After finish, type 26 sets close_enter and type 5 sets 0; every other type stays at
            // -1, the shadow's value when no pending transition was set.
            assertEquals("type $type", when (type) { 26 -> AnimRes.close_enter; 5 -> 0; else -> -1 }, enter)
        }
        // Without extras the screen closes before adding anything.
        assert(Robolectric.buildActivity(GenericFragmentActivity::class.java).setup().get().isFinishing)
    }
}
