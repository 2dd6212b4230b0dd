/*
 * Changes the daydream fetch mode through the settings screen's list dialog and checks the stored
 * mode after each choice. It then starts the dream service under two modes to see whether it
 * fetches cover stories. The screen's choice is read back through loadFetchMode, and writing the
 * daydream_fetch_items key in screen.prefs directly switches what the dream does.
 */
package flipboard.activities

import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.res2.IdRes
import flipboard.activities.FlipboardDreamSettings.FetchMode
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.testing.TestApp
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FlipboardDreamSettingsTest {
    @Test
    fun fetchModeChosenOnTheScreenIsReadBackAndUsedByTheDream() {
        // WIFI_ONLY is the mode before anything has been chosen.
        assertEquals(FetchMode.WIFI_ONLY, FlipboardDreamSettings.loadFetchMode())
        val screen = Robolectric.buildActivity(FlipboardDreamSettings::class.java).setup().get()
        assertEquals(listOf("Daydream settings", "", "Fetch new stories", "On Wi-Fi only"), screen.shownTexts())
        val list = screen.findViewById<ListView>(IdRes.settings_list)
        // Each pair is a dialog row index and the label the setting should show afterwards; the
        // order visits every mode and ends on WIFI_ONLY again.
        for ((index, label) in listOf(2 to "Never", 1 to "Always", 0 to "On Wi-Fi only")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
            // Row 1 of the settings list is the fetch setting; position and id are both 1.
            list.performItemClick(list.getChildAt(1), 1, 1)
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(dialog.listView.getChildAt(index), index, index.toLong())
            // The dialog index equals the enum ordinal, so values()[index] is the mode just
            // picked.
            assertEquals(FetchMode.values()[index], FlipboardDreamSettings.loadFetchMode())
            waitUntil { label in screen.shownTexts() && !dialog.isShowing }
        }

        // The dream fetches its cover stories only when the mode allows it.
        val section = FlipboardManager.instance.getSection("auth/flipboard/coverstories")!!
        // The test observer collects fetch events from the cover stories section across both dream
        // runs.
        val loads = section.itemEventBus.events().ofType(Section.SectionItemEvent.FetchTriggeredEvent::class.java).test()
        for (mode in listOf(FetchMode.NEVER, FetchMode.ALWAYS)) {
            screen.prefs.edit().putString("daydream_fetch_items", mode.name).commit()
            val dream = Robolectric.buildService(ReaderDreamService::class.java).create().get()
            dream.onDreamingStarted()
            // The count is cumulative: NEVER runs first and adds nothing, so ALWAYS brings it to
            // one.
            assertEquals(if (mode == FetchMode.ALWAYS) 1 else 0, loads.values().size)
            dream.onDreamingStopped()
        }
        // The fetch started under ALWAYS fills the section.
        waitUntil { section.items.isNotEmpty() }
    }
}
