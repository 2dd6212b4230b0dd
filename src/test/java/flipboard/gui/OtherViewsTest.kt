/*
 * Tests several standalone views. These are the main screen's tile grid of sections, the developer
 * template previews, the overlapping face pile, and the login screen's busy spinner. Each test
 * builds its activity or view with Robolectric and then reads layout positions, measured sizes,
 * drawn pixels, started intents or toasts. The grid helper picks out the one RecyclerView laid out
 * as a grid, and the settings helpers come from the preference tests.
 */
package flipboard.gui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.activities.TemplatePreviewView
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.comments.OverlappingFacePileView
import flipboard.gui.comments.OverlappingFacePileView.FacePileEntry
import flipboard.preference.dialog
import flipboard.preference.openSettings
import flipboard.preference.tap
import flipboard.preference.views
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.ServerConfig
import flipboard.testing.TestApp
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.CenteredBusyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class OtherViewsTest {
    /**
     * A getter rather than a stored value, so every access reads the current manager instance.
     */
    private val manager get() = FlipboardManager.instance

    private fun grid(home: HomeCarouselActivity) = views(home.window.decorView, RecyclerView::class.java).single { it.layoutManager is GridLayoutManager }

    @Test
    fun homeTabShowsTheSectionsAsATileGridWhoseTapOpensTheSection() {
        // Waits for the three sections from the server; the two added next bring the grid to five
        // tiles.
        waitUntil { manager.user.sections.size == 3 }
        listOf("a", "b").forEach { manager.sectionStore.getOrCreateSection("extra/$it", "topic", "Extra $it", null, null, true) }
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().visible().get()
        // Selecting item 3 on the bottom navigation shows the page that holds the grid.
        views(home.window.decorView, com.google.android.material.bottomnavigation.BottomNavigationView::class.java).single().selectedItemId = 3
        val grid = grid(home)
        waitUntil { grid.childCount == 5 }
        // A phone's grid spans the display: 320 px over 160 px tiles.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val tiles = (0 until 5).map { grid.getChildAt(it) as MagazineTileView }
        assertEquals(listOf("Cover Stories", "Technology", "Weekend Reads", "Extra a", "Extra b"), tiles.map { shownTexts(it).single() })
        // Corner icons cycle through the four theme icons: the fifth tile repeats the first one's.
        fun icon(tile: MagazineTileView) = shadowOf((tile.getChildAt(2) as ImageView).drawable).createdFromResId
        assertEquals(icon(tiles[0]), icon(tiles[4]))
        // Four distinct icons among the first four tiles, with the fifth repeating the first, show
        // a cycle of length four.
        assertEquals(4, tiles.take(4).map { icon(it) }.toSet().size)
        tiles[1].performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, opened.component?.className)

        // A large screen caps the grid at the column maximum (720 dp), not its 960 dp width.
        RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp")
        val large = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get()
        views(large.window.decorView, com.google.android.material.bottomnavigation.BottomNavigationView::class.java).single().selectedItemId = 3
        // Capped at 720 over 160-wide tiles gives 4.5, so 4 whole columns.
        assertEquals(4, (grid(large).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun developerTemplatePickerPreviewsEachTemplateAsNumberedColouredAreas() {
        // Developer mode makes the Tools entry appear in settings.
        AppPreferences.preferences.edit().putBoolean("pref_key_developer_mode", true).commit()
        val settings = openSettings()
        settings.tap("Tools")
        // Picking a template is DeveloperSettingsTest's; this checks what each preview draws.
        settings.tap("Force section template (temporarily)")
        val previews = views(dialog().window!!.decorView, TemplatePreviewView::class.java)
        assertEquals(4, previews.size)
        val grid = previews[3]
        // Portrait: height is the width times the screen's long side over its short side (470/320).
        assertEquals(120, grid.measuredWidth)
        // 120 × 470 / 320 = 176.25, kept as 176.
        assertEquals(176, grid.measuredHeight)
        val bitmap = Bitmap.createBitmap(120, 176, Bitmap.Config.ARGB_8888).also { grid.draw(Canvas(it)) }
        // The corner pixel shows the gray background.
        assertEquals(Color.GRAY, bitmap.getPixel(0, 0))
        // Areas cycle red, green, blue, each round 60 brighter: the fourth area is red 188.
        val quadrants = listOf(0 to 0, 60 to 0, 0 to 88, 60 to 88)
        // The first round starts at 128, so the second red is 128 + 60 = 188.
        assertEquals(listOf(Color.rgb(128, 0, 0), Color.rgb(0, 128, 0), Color.rgb(0, 0, 128), Color.rgb(188, 0, 0)),
            quadrants.map { (x, y) -> bitmap.getPixel(x + 5, y + 5) })
        // Each area carries its number in white.
        for ((x, y) in quadrants) assertTrue((x until x + 60).any { px -> (y until y + 88).any { bitmap.getPixel(px, it) == Color.WHITE } })
    }

    @Test
    fun facePileShowsTheFacesThatFitTheWidthAtMostTwenty() {
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val pile = OverlappingFacePileView(activity, Robolectric.buildAttributeSet().build())
        fun faces(n: Int) = pile.setFacePileList((1..n).map { FacePileEntry("Person $it", null) })
        fun measure(width: Int): List<Int> {
            // AT_MOST lets the pile choose its own width up to the limit, which the tests below
            // check.
            pile.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
            pile.layout(0, 0, pile.measuredWidth, pile.measuredHeight)
            // Only visible children count as shown faces; their left edges give the overlap step.
            return (0 until pile.childCount).map { pile.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map { it.left }
        }
        // 32 px faces overlapping by 8: n faces take n * 24 + 8 px.
        faces(5)
        // Five faces need 5 × 24 + 8 = 128 px, more than 104. Four need exactly 104, so four are
        // shown.
        assertEquals(listOf(0, 24, 48, 72), measure(104))
        assertEquals(104, pile.measuredWidth)
        assertEquals(32, pile.measuredHeight)
        // With 1 px less, four no longer fit: three faces take 3 × 24 + 8 = 80.
        assertEquals(listOf(0, 24, 48), measure(103))
        assertEquals(80, pile.measuredWidth)
        faces(2)
        assertEquals(listOf(0, 24), measure(500))
        // With room to spare, the width wraps the faces: 2 × 24 + 8 = 56.
        assertEquals(56, pile.measuredWidth)
        assertEquals("Person 2", pile.getChildAt(1).contentDescription)
        faces(25)
        // Of 25 entries, only 20 child views are created.
        assertEquals(20, pile.childCount)
    }

    @Test
    fun loginShowsACentredSpinnerWhileSigningInAndDropsItOnFailure() {
        fun signIn(): Pair<AccountLoginActivity, Button> {
            val login = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().visible().get()
            views(login.window.decorView, EditText::class.java).single().setText("ann")
            // The button is clicked before the pair is returned, so the spinner is already
            // expected on return.
            return login to views(login.window.decorView, Button::class.java).single().also { it.performClick() }
        }
        fun spinner(login: AccountLoginActivity) = views(login.window.decorView, CenteredBusyView::class.java).singleOrNull()

        val (login, button) = signIn()
        val busy = spinner(login)!!
        // The button stays disabled while the sign-in is in progress.
        assertFalse(button.isEnabled)
        val content = login.findViewById<ViewGroup>(android.R.id.content)
        waitUntil { busy.width > 0 }
        val bar = busy.getChildAt(0) as FLBusyView
        // The bar's centre matches the content's centre; both sides use integer division.
        assertEquals(content.width / 2, bar.left + bar.width / 2)
        assertEquals(content.height / 2, bar.top + bar.height / 2)
        waitUntil { login.isFinishing }
        // Once the sign-in succeeds, the spinner is removed.
        assertEquals(null, spinner(login))

        // Points the server address at port 1 on localhost so the next sign-in request fails.
        AppPreferences.preferences.edit().putString(ServerConfig.PREF_KEY, "http://localhost:1/").commit()
        val (failed, retry) = signIn()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Could not sign in. Try again." }
        assertEquals(null, spinner(failed))
        assertTrue(retry.isEnabled)
        // A failed sign-in keeps the screen open with the button enabled again for a retry.
        assertFalse(failed.isFinishing)
    }
}
