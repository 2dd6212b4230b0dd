/*
 * Tests the screen that receives shared text, files and images. It pulls a link or image out of
 * the share, offers a share sheet, and signs the user in first when needed. The top-level helpers
 * do three jobs: they complete the sign-in screen the share opened and hand its result back, seed
 * the test server's user file with a curated magazine, and read that magazine's feed over HTTP.
 * Every share is built from an ACTION_SEND intent, and each test waits on the sheet, a toast or
 * the activity finishing.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import androidx.core.view.descendants
import flipboard.service.FlipboardManager
import android.widget.TextView
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.nio.file.Files

/** Signs in on the sign-in screen that [from] opened and hands its answer back. */
fun signInFrom(from: Activity, name: String) {
    // Pops the most recent start-for-result, so each call consumes that one start.
    val started = shadowOf(from).nextStartedActivityForResult
    assertEquals(AccountLoginActivity::class.java.name, started.intent.component?.className)
    val login = Robolectric.buildActivity(AccountLoginActivity::class.java, started.intent).setup().get()
    val views = login.bottomSheetLayout.descendants
    // Takes the first text field and the first button, assuming they are the name field and the
    // sign-in button.
    views.filterIsInstance<EditText>().first().setText(name)
    views.filterIsInstance<Button>().first().performClick()
    waitUntil { login.isFinishing }
    // Hands the login screen's result code, with null data, back to the sharing activity, as a
    // return from that screen would.
    shadowOf(from).receiveResult(started.intent, shadowOf(login).resultCode, null)
}

const val MAGAZINE = "auth/magazine/weekend-reads"

/** Makes the users who sign in from now on curators of the sample magazine. */
fun curateTheMagazine() = TestServer.file("user.json").writeText("""{"sections": [{"remoteid": "$MAGAZINE", "feedType": "magazine"}],
    "magazines": [{"remoteid": "$MAGAZINE", "title": "Weekend Reads", "magazineVisibility": "public"}]}""")

/**
 * Reads the feed directly from the test server with a blocking HTTP request.
 */
fun magazineFeed() = URL(TestServer.baseUrl + "v1/section?id=" + MAGAZINE).readText()

fun signIn(name: String) {
    // signIn returns something that has to be subscribed to before the sign-in starts; the wait
    // then blocks until it completes.
    FlipboardManager.instance.signIn(name).subscribe()
    waitUntil { FlipboardManager.instance.isSignedIn() }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ShareActivityTest {
    /**
     * A temporary directory outside the app's own storage holds the files shared by file URI.
     */
    private val outside: File = Files.createTempDirectory("shared").toFile()

    private fun share(extra: String, value: Any): ShareActivity {
        // The value always goes in as a string first. For a Uri, the same extra is then
        // overwritten with the Uri itself, so EXTRA_STREAM carries a Uri and EXTRA_TEXT a string.
        val intent = Intent(Intent.ACTION_SEND).putExtra(extra, value.toString())
        if (value is Uri) intent.putExtra(extra, value)
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup().visible().get()
    }

    private fun assertSheetShows(share: ShareActivity, link: String) {
        waitUntil { share.bottomSheetLayout.isSheetShowing() }
        val texts = share.shownTexts()
        // The shown texts are passed as the failure message, so a failed check prints what the
        // sheet showed.
        assertTrue(texts.toString(), link in texts && "Share to other apps" in texts)
    }

    private fun assertRefused(share: ShareActivity) {
        assertEquals("This item can't be shared.", ShadowToast.getTextOfLatestToast())
        // A refused share finishes the activity without opening the sheet.
        assertTrue(share.isFinishing && !share.bottomSheetLayout.isSheetShowing())
    }

    @Test
    fun signedOutUserSharesALinkAndFlipsItFromTheSheet() {
        // Seeded before sign-in so ann's user state includes the magazine.
        curateTheMagazine()
        // The link sits inside other words; the sheet must show only the URL.
        val share = share(Intent.EXTRA_TEXT, "Worth a read: https://example.com/story?id=7 via a friend")
        signInFrom(share, "ann")
        assertSheetShows(share, "https://example.com/story?id=7")
        share.bottomSheetLayout.descendants.filterIsInstance<TextView>().first { it.text == "Flip into Weekend Reads" }.performClick()
        waitUntil { share.isFinishing }
        // The index must be between 0 and the index of wr-1. This proves the link is present (not
        // -1) and placed ahead of that existing entry.
        assertTrue(magazineFeed().indexOf("https://example.com/story?id=7") in 0 until magazineFeed().indexOf("wr-1"))
    }

    @Test
    fun acceptsALinkInTextATextFileAndAnImage() {
        signIn("ann")
        val text = share(Intent.EXTRA_TEXT, "https://example.com/a")
        // Already signed in, so no sign-in screen is started.
        assertNull(shadowOf(text).nextStartedActivity)
        assertSheetShows(text, "https://example.com/a")

        // The file holds a link without a scheme, which is still shown as a link.
        val note = File(outside, "note.txt").apply { writeText("See example.org/notes") }
        val file = share(Intent.EXTRA_STREAM, Uri.fromFile(note))
        assertSheetShows(file, "example.org/notes")

        val photo = File(outside, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // For an image, the sheet shows the file's path.
        assertSheetShows(share(Intent.EXTRA_STREAM, Uri.fromFile(photo)), photo.path)
    }

    @Test
    fun unusableInputShowsTheShareError() {
        // Plain words with no link are refused.
        assertRefused(share(Intent.EXTRA_TEXT, "just some words"))
        val app = FlipboardManager.instance.appContext
        val private = File(app.filesDir, "secret.txt").apply { writeText("https://example.com/secret") }
        // A file inside the app's own private files directory is refused.
        assertRefused(share(Intent.EXTRA_STREAM, Uri.fromFile(private)))
        // A content URI whose provider does not exist is refused.
        assertRefused(share(Intent.EXTRA_STREAM, Uri.parse("content://nobody.here/file/1")))
    }

    @Test
    fun cancelledSignInClosesTheShareWithoutASheet() {
        val share = share(Intent.EXTRA_TEXT, "https://example.com/a")
        val started = shadowOf(share).nextStartedActivityForResult
        // Cancelling the sign-in screen closes the share without showing the sheet.
        shadowOf(share).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertTrue(share.isFinishing && !share.bottomSheetLayout.isSheetShowing())
    }
}
