/*
 * Static helpers for display metrics, the soft keyboard, link extraction, cache files and context
 * unwrapping; each stands alone.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import app.toolbox.unwrapContext
import java.io.File
import java.io.IOException

/**
 * Screen, keyboard, file and context helpers.
 */
object AndroidUtil {
    @JvmStatic
    fun getScreenDensity(): Float = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Example: 300 px at density 2.625 is 114.29, rounded to 114 dp.
     */
    @JvmStatic
    fun pxToDp(px: Int, context: Context): Int = Math.round(px / context.resources.displayMetrics.density)

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) {
        // Without focus, the decor view's window token is used; with no window either, nothing is
        // hidden.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The web addresses in [text], in order, from character [start] on. */
    @JvmStatic
    fun getUrlsFromText(text: String, start: Int): Set<String> {
        val urls = LinkedHashSet<String>()
        val matcher = Patterns.WEB_URL.matcher(text)
        var from = start
        // Each search resumes at the end of the previous match. The LinkedHashSet keeps first-seen
        // order and drops repeats, and a start at or past the end gives an empty set.
        while (from < text.length && matcher.find(from)) {
            urls.add(matcher.group())
            from = matcher.end()
        }
        return urls
    }

    /** Creates an empty file [name] in the cache folder [dir]; null when it cannot be made. */
    @JvmStatic
    fun createFile(context: Context, dir: String, name: String): File? {
        return try {
            val folder = File(context.cacheDir, dir)
            // If the folder cannot be made, createNewFile throws IOException and the result is
            // null. A file that already exists is returned with its contents kept.
            folder.mkdirs()
            File(folder, name).apply { createNewFile() }
        } catch (e: IOException) {
            null
        }
    }

    /** The activity behind a chain of context wrappers, or the context itself. */
    @JvmStatic
    fun unwrapContext(context: Context): Context = context.unwrapContext()
}
