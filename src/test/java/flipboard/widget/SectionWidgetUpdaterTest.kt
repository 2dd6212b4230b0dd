/*
 * Robolectric tests of the section widget. A medium widget created through the shadow
 * AppWidgetManager must show the eligible items of the cover stories section. SectionWidgetUpdater
 * must filter the section's items and expand groups, and dispose must stop it from following later
 * fetches. Each test rewrites the section's JSON on TestServer with serve, builds items with item,
 * and then polls the widget's texts or the updater's items.
 */
package flipboard.widget

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res2.LayoutRes
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.testing.TestApp
import flipboard.testing.TestServer
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SectionWidgetUpdaterTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var section: Section

    @Before
    fun start() {
        FlipboardWidgetManager.instance.releaseIfUnused(app) // no widget is left from an earlier test
        // The cover stories section may appear only after start-up, hence the wait.
        waitUntil { FlipboardManager.instance.getSection(COVER) != null }
        section = FlipboardManager.instance.getSection(COVER)!!
    }

    /**
     * Builds one item's JSON. The id is left out when null, the title repeats the id, more is
     * pasted in raw, and an image is added unless image is false. For example, item("adult", more
     * = ",\"nsfw\":1") gives an nsfw post with an image.
     */
    private fun item(id: String?, type: String = "post", image: Boolean = true, more: String = "") =
        """{${if (id != null) "\"id\":\"$id\"," else ""}"type":"$type","title":"$id"$more""" +
            (if (image) ""","image":{"originalURL":"http://localhost/$id.jpg"}}""" else "}")

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun serve(vararg items: String) =
        TestServer.file("sections/$COVER.json").writeText("""{"section":{"title":"Cover Stories"},"items":[${items.joinToString()}]}""")

    @Test
    fun widgetShowsTheEligibleItemsTheServerServes() {
        serve(item("bare", image = false), item("first"), item("adult", more = ",\"nsfw\":1"), item("second"),
            item("board", "storyboard"), item("third"), item("fourth"))
        AppPreferences.getPreferences().edit().putString("widget_update_interval", "MINUTES_30").commit() // as the settings' picker does
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(FlipboardWidgetMedium::class.java, LayoutRes.widget_medium)
        // Only first, second and third are expected. bare lacks an image, adult is nsfw and board
        // is a storyboard, while fourth, though eligible, falls after the three items shown.
        waitUntil { texts(widgets.getViewFor(id)) == listOf("Cover Stories", "first", "second", "third") }
        val actions = shadowOf(app).broadcastIntents.map { it.action }
        // Exactly one loading broadcast and then one refresh, in that order, among the widget
        // actions.
        assertEquals(listOf(WidgetAction.Action.ACTION_WIDGET_LOADING.keyValue, WidgetAction.Action.ACTION_WIDGET_REFRESH.keyValue),
            actions.filter { it!!.startsWith("flipboard.widget") })
        serve(item("fresh"))
        // Advances the main looper's clock by the 30-minute interval set above, so the scheduled
        // update runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        // Index 1 is checked because index 0 holds the section title.
        waitUntil { texts(widgets.getViewFor(id)).getOrNull(1) == "fresh" }
    }

    @Test
    fun keepsValidShownItemsWithImagesAndExpandsGroups() {
        // Of these, only kept, hidden and child qualify. The null id, storyboard, album, nsfw post
        // and imageless post drop out. The imageless group gives way to its children, of which
        // only child has an image and no nsfw flag. The nsfw group drops out along with its child.
        serve(item("kept"), item(null), item("hidden"), item("board", "storyboard"),
            item("album", "album", more = ",\"items\":[${item("a1")}]"), item("adult", more = ",\"nsfw\":1"), item("bare", image = false),
            item("group", "group", false, ",\"items\":[${item("child")},${item("bareChild", image = false)},${item("adultChild", more = ",\"nsfw\":1")}]"),
            item("adultGroup", "group", false, ",\"nsfw\":1,\"items\":[${item("adultGroupChild")}]"))
        val updater = SectionWidgetUpdater(app, section)
        waitUntil { updater.items.isNotEmpty() }
        assertEquals(listOf("kept", "hidden", "child"), updater.items.map { it.id })
        section.hideItem(section.items.first { it.id == "hidden" })
        // rebuildItems recomputes from the section's current items at once, with no wait.
        updater.rebuildItems()
        assertEquals(listOf("kept", "child"), updater.items.map { it.id })
    }

    @Test
    fun disposeStopsUpdates() {
        // The only item has no image, so the updater's list starts empty. After dispose the
        // section is fetched with late, which would qualify, and the list must still stay empty.
        serve(item("bare", image = false))
        val updater = SectionWidgetUpdater(app, section)
        waitUntil { section.items.any { it.id == "bare" } }
        updater.dispose()
        serve(item("late"))
        SectionFetcher.fetch(section, true)
        waitUntil { section.items.first().id == "late" }
        assertEquals(emptyList<Any>(), updater.items)
    }

    private companion object {
        const val COVER = "auth/flipboard/coverstories"
    }
}
