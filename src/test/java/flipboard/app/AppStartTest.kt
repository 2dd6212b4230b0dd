package flipboard.app

import flipboard.activities.LaunchActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.testing.TestApp
import flipboard.testing.screenshot
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherOpensTheMainScreenWithTheUsersSections() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(HomeCarouselActivity::class.java.name, next.component?.className)

        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, next).setup().visible().get()
        waitUntil { "Cover Stories" in home.shownTexts() }
        screenshot(home, "main-screen")
    }
}
