/*
 * Helpers for Robolectric screen tests. waitUntil runs the paused main looper and polls a
 * condition, sleeping in real time between polls so that work on other threads can finish.
 * shownTexts collects the texts of visible TextViews in depth-first order, and screenshot draws an
 * activity's window into a PNG file.
 */
package flipboard.testing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until [done] holds, while the app's background work answers. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline uses wall-clock time, and each poll sleeps 20 ms, so the default 10 000 ms
    // allows at most about 500 checks.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // idle() runs every task already due on the main looper, so results that other threads
        // posted back are handled before done() is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("condition not met in $timeoutMs ms")
}

/** The texts of the shown text views under [root], in layout order. */
fun shownTexts(root: View): List<String> = when {
    // isShown is false when the view or any ancestor is not visible, so one hidden parent skips
    // its whole subtree.
    !root.isShown -> emptyList()
    root is TextView -> listOf(root.text.toString())
    root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.shownTexts(): List<String> = shownTexts(window.decorView)

/** Saves what [activity] shows as target/screenshots/[name].png. */
fun screenshot(activity: Activity, name: String) {
    val view = activity.window.decorView
    // Both sizes are raised to at least 1 because createBitmap throws on a zero size, as it would
    // for a window that has not been laid out yet.
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screenshots/$name.png").also { it.parentFile.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
