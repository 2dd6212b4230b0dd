/*
 * Tests the section menus. These cover removing a section from home through the board editor,
 * deleting a magazine the user owns, and which entries the overflow menu offers for each kind of
 * section. The menus are dialogs recorded by ShadowDialog. The helpers read the latest dialog's
 * non-empty texts and tap an entry by climbing to its clickable ancestor, optionally with a long
 * press. State is shared through FlipboardManager, the test server's user file and the sections
 * built in the section store.
 */
package flipboard.gui.section.toc

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardCovers
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Repository
import flipboard.service.Section
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SectionMenuTest {
    /**
     * Lazy, so the host activity is built on first use and then reused by every menu in the test.
     */
    private val activity by lazy { Robolectric.buildActivity(FlipboardActivity::class.java).setup().get() }
    private val manager get() = FlipboardManager.instance

    /** One of the user's home sections, once the user's state has come from the server. */
    private fun homeSection(id: String): Section {
        // Sections arrive with the user's state from the server, so their lookup is retried until
        // one exists.
        waitUntil { manager.getSection(id) != null }
        return manager.getSection(id)!!
    }

    /**
     * Defaults to the latest dialog; empty texts are dropped.
     */
    private fun sheetTexts(dialog: Dialog = ShadowDialog.getLatestDialog()) = shownTexts(dialog.window!!.decorView).filter { it.isNotEmpty() }

    private fun Dialog.tap(text: String, long: Boolean = false) {
        var view = ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()
        while (!view.hasOnClickListeners()) view = view.parent as View
        // A long press opens the entry's own menu instead of its default action.
        if (long) view.performLongClick() else view.performClick()
        waitUntil { true }
    }

    @Test
    fun longPressInTheBoardEditorRemovesASectionFromHomeAfterConfirmation() {
        val technology = homeSection("auth/flipboard/topic/technology")
        BoardCovers.editTopicBoard(activity, technology, UsageEvent.MethodEventData.cover, "test")
        waitUntil { "Technology" in sheetTexts() }
        ShadowDialog.getLatestDialog().tap("Technology", long = true)
        // Long-pressing a section in the board editor offers only Remove from home.
        assertEquals(listOf("Remove from home"), sheetTexts())
        ShadowDialog.getLatestDialog().tap("Remove from home")
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Remove from home", sheetTexts(confirm).first())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Technology was removed from home" }
        // After the confirmation, the user no longer follows the section.
        assert(!manager.user.isFollowing(technology))
    }

    @Test
    fun deleteSectionAfterConfirmationDeletesTheMagazineOnTheServerAndInTheApp() {
        val id = "auth/magazine/weekend-reads"
        val user = TestServer.file("user.json")
        // Adds a magazine authored by alice by replacing an empty magazines array. If the file
        // holds no such text, nothing is replaced.
        user.writeText(user.readText().replace("\"magazines\": []", """"magazines": [{"remoteid": "$id", "title": "Weekend Reads", "author": {"userid": "alice"}}]"""))
        manager.signIn("alice").subscribe()
        // Waits for both the new user id and the magazine from the edited file.
        waitUntil { manager.user.uid == "alice" && manager.user.magazines.isNotEmpty() }
        // Setting magazineTarget links the section to the magazine, so the menu offers Delete
        // section.
        ActivityUtil.showSectionOverflow(activity, homeSection(id).apply { meta.magazineTarget = id }, "test", 0)
        ShadowDialog.getLatestDialog().tap("Delete section")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Weekend Reads was removed from home" }
        assertEquals(emptyList<Magazine>(), manager.user.magazines)
        // Asks the server for alice's magazines; whitespace is stripped so only the empty array is
        // compared.
        assertEquals("[]", Repository.http("GET", Repository.url("v1/magazines", mapOf("uid" to "alice")), null).replace(Regex("\\s"), ""))
    }

    @Test
    fun hideShowsOutsideHomeUnlessRestrictedAndDeleteOnlyForTheOwnerOrMagazineAuthor() {
        fun menu(section: Section): List<String> {
            ActivityUtil.showSectionOverflow(activity, section, "test", 0)
            waitUntil { true }
            // Dismisses the dialog it read, so the next call cannot see a stale showing dialog. If
            // no dialog shows, the result is an empty list.
            return if (ShadowDialog.getLatestDialog()?.isShowing == true) sheetTexts().also { ShadowDialog.getLatestDialog().dismiss() } else emptyList()
        }
        fun section(id: String, owner: String? = null, magazine: String? = null) =
            manager.sectionStore.getOrCreateSection(id, "magazine", id, null, null, false).apply {
                // A null owner clears the owner, so each section starts from the values given
                // here.
                meta.owner = owner?.let { Section.Owner().apply { userid = it } }
                meta.magazineTarget = magazine
            }
        val home = homeSection("auth/flipboard/coverstories")
        // One magazine authored by u1 and one by u2, to test authorship.
        manager.user.magazines.add(Magazine().apply { remoteid = "m-own"; author = Magazine.Author().apply { userid = "u1" } })
        manager.user.magazines.add(Magazine().apply { remoteid = "m-other"; author = Magazine.Author().apply { userid = "u2" } })

        // Before a user id is set, a section outside home offers only Hide section.
        assertEquals(listOf("Hide section"), menu(section("anonymous-view")))
        manager.user.uid = "u1"
        // A section on home offers Remove from home instead of Hide section.
        assertEquals(listOf("Remove from home"), menu(home))
        assertEquals(listOf("Hide section"), menu(section("other", owner = "u2", magazine = "m-other")))
        // The section's owner may delete it. The author of its target magazine may both hide and
        // delete it.
        assertEquals(listOf("Delete section"), menu(section("owned", owner = "u1")))
        assertEquals(listOf("Hide section", "Delete section"), menu(section("authored", magazine = "m-own")))
        manager.config.restrictedMode = true
        // Restricted mode shows no menu at all; the mode is reset so the hide check below sees a
        // normal menu.
        assertEquals(emptyList<String>(), menu(section("restricted")))
        manager.config.restrictedMode = false

        val hidden = section("to-hide")
        ActivityUtil.showSectionOverflow(activity, hidden, "test", 0)
        ShadowDialog.getLatestDialog().tap("Hide section")
        // Hiding marks the section hidden and confirms with a toast.
        assert(hidden.isHidden)
        assertEquals("Section hidden", ShadowToast.getTextOfLatestToast())
    }
}
