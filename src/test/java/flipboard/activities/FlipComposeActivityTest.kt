/*
 * Signs in as a magazine's curator and drives the compose screen: the post button's enabled state,
 * picking a photo, posting, taps made before the magazine loads, and opening the magazine's web
 * page. compose clears the request log, starts the screen and waits until it either finishes or
 * asks for its magazine list, so each test begins with that list requested. post clicks the button
 * and expects the screen to finish with RESULT_OK. Results are read back from the magazine feed
 * the test server stores and from the section screen.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import app.res2.IdRes
import flipboard.gui.FLMediaView
import flipboard.service.Repository
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FlipComposeActivityTest {
    /**
     * The magazine is set up for curation first, and then the user signs in.
     */
    private fun signInAsCurator() {
        curateTheMagazine()
        signIn("ann")
    }

    /** The compose screen once its magazine list has come from the server. */
    private fun compose(intent: Intent = Intent().putExtra("remoteId", MAGAZINE)): FlipComposeActivity {
        Repository.requestLog.clear()
        return Robolectric.buildActivity(FlipComposeActivity::class.java, intent).setup().visible().get()
            .also { c -> waitUntil { c.isFinishing || Repository.requestLog.any { "/v1/magazines" in it } }; Thread.sleep(100); waitUntil { true } }
    }

    private fun post(compose: FlipComposeActivity) {
        compose.findViewById<View>(IdRes.compose_post_button).performClick()
        waitUntil { compose.isFinishing }
        // Posting must finish the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(compose).resultCode)
    }

    @Test
    fun composedPostFromTheNavBarAppearsInTheMagazineFeed() {
        signInAsCurator()
        val file = TestServer.file("sections/$MAGAZINE.json")
        // The served magazine is marked not shareable before the section opens.
        file.writeText(file.readText().replace("\"shareable\": true", "\"shareable\": false"))
        val section = Robolectric.buildActivity(SectionActivity::class.java,
            SectionActivity.createIntent(RuntimeEnvironment.getApplication(), MAGAZINE, "test")).setup().visible().get()
        val button = section.findViewById<View>(IdRes.package_action_bar_flip_compose_button)
        waitUntil { button.isShown }
        button.performClick()
        // The intent the flip button starts is reused to build the compose screen, so compose gets
        // whatever extras the section put in it.
        val started = shadowOf(section).nextStartedActivityForResult
        val compose = compose(started.intent)
        compose.findViewById<EditText>(IdRes.compose_edit_text).setText("Notes from the weekend")
        post(compose)
        // indexOf gives -1 when the text is absent, which falls outside the range; otherwise the
        // post must come before wr-1 in the stored feed.
        assertTrue(magazineFeed().indexOf("Notes from the weekend") in 0 until magazineFeed().indexOf("wr-1"))
        // Handing RESULT_OK back to the section must make the new post appear there.
        shadowOf(section).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitUntil { "Notes from the weekend" in section.shownTexts() }
    }

    @Test
    fun emptyPostCannotBeSentUntilTextOrAPictureIsAdded() {
        signInAsCurator()
        val compose = compose()
        val button = compose.findViewById<View>(IdRes.compose_post_button)
        val text = compose.findViewById<EditText>(IdRes.compose_edit_text)
        // The button follows the text: it is disabled while empty, enabled for any text and
        // disabled again when the text is cleared.
        assertFalse(button.isEnabled)
        text.setText("x")
        assertTrue(button.isEnabled)
        text.setText("")
        assertFalse(button.isEnabled)

        compose.findViewById<View>(IdRes.compose_toolbar_pick_image).performClick()
        waitUntil { shadowOf(compose).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(compose).nextStartedActivityForResult
        assertEquals(8282, chooser.requestCode)
        // The first initial intent is the camera capture, whose output Uri must use the app's file
        // provider authority.
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals("app.newsreader.fileprovider", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        val photo = File(compose.cacheDir, "picked.png")
        // An 8 by 8 PNG is enough to give the media view a drawable.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked file comes back as the data Uri of the chooser's result.
        shadowOf(compose).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil { compose.findViewById<FLMediaView>(IdRes.compose_media).imageView.drawable != null }
        // A picture alone, with empty text, enables posting.
        assertTrue(button.isEnabled)
        post(compose)
        // The stored post refers to an image path.
        assertTrue(magazineFeed().contains("/images/"))
    }

    @Test
    fun postAndWebTappedBeforeTheMagazineArrivesWaitForIt() {
        signInAsCurator()
        // The magazine list reaches the screen only when the test lets the main-thread scheduler run.
        val held = TestScheduler()
        // Main-thread Rx work queues on the TestScheduler while compose starts; reset in finally
        // restores the default handler even if start-up throws.
        RxAndroidPlugins.setMainThreadSchedulerHandler { held }
        val compose = try { compose() } finally { RxAndroidPlugins.reset() }
        compose.findViewById<EditText>(IdRes.compose_edit_text).setText("Written while loading")
        compose.findViewById<View>(IdRes.compose_post_button).performClick()
        compose.findViewById<View>(IdRes.compose_toolbar_web).performClick()
        // Taps made before the magazine arrives neither finish the screen nor start another one.
        assertFalse(compose.isFinishing)
        assertNull(shadowOf(compose).nextStartedActivityForResult)

        // triggerActions runs the held main-thread work, which delivers the magazine list.
        held.triggerActions()
        post(compose)
        assertTrue("Written while loading" in magazineFeed())
    }

    @Test
    fun magazineTheUserDoesNotCurateClosesTheScreen() {
        // Without signing in as curator, compose finishes by itself and shows a toast.
        val compose = compose()
        waitUntil { compose.isFinishing }
        assertEquals("The magazine could not be loaded.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openingTheMagazineWebPageClosesComposeWhenItAnswersOk() {
        signInAsCurator()
        val compose = compose()
        compose.findViewById<View>(IdRes.compose_toolbar_web).performClick()
        val web = shadowOf(compose).nextStartedActivityForResult
        // The web page opens in WebViewActivity with the magazine's remote id.
        assertEquals(WebViewActivity::class.java.name, web.intent.component?.className)
        assertEquals(MAGAZINE, web.intent.getStringExtra("remoteId"))
        shadowOf(compose).receiveResult(web.intent, Activity.RESULT_OK, null)
        // A RESULT_OK from the web screen finishes compose, also with RESULT_OK.
        assertTrue(compose.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(compose).resultCode)
    }
}
