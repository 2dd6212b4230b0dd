/*
 * Top-level paint, screen-size, string and colour helpers. Screen sizes come from the system
 * resources, not from any context's configuration.
 */
package app.toolkit

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import androidx.core.content.ContextCompat

/** Sets a paint up for drawing smooth shapes and text on this device. */
fun configurePaint(context: Context, paint: Paint) {
    paint.isAntiAlias = true
    paint.isSubpixelText = true
    paint.isFilterBitmap = true
    // Linear text is set only below density 2: a 1.5 screen gets it, a 2.0 or 3.0 screen does not.
    if (context.resources.displayMetrics.density < 2f) {
        paint.isLinearText = true
    }
}

fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

fun String.nullIfEmpty(): String? = if (isEmpty()) null else this

fun resolveColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
