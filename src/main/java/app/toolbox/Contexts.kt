/*
 * Context extensions for theme colours and for finding the Activity inside wrapped contexts.
 */
package app.toolbox

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.util.getAttrColor

/** The colour a theme attribute stands for in this context's theme. */
fun Context.getThemeColor(attr: Int): Int = getAttrColor(attr)

/** The activity behind a chain of context wrappers; the context itself when there is none. */
fun Context.unwrapContext(): Context {
    var context: Context = this
    while (context !is Activity && context is ContextWrapper) {
        context = context.baseContext ?: break
    }
    // A null base context stops the loop early. When no Activity is found, the receiver itself
    // comes back, not the innermost wrapper reached.
    return if (context is Activity) context else this
}
