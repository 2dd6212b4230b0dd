/*
 * Static entry points over createColorFilter and applyColorFilter; a theme attribute is first
 * resolved to a colour through getAttrColor.
 */
package app.util

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

/**
 * Tints that replace a drawable's colour with one colour, keeping its shape.
 */
object ColorFilters {
    @JvmStatic
    fun forColor(color: Int): ColorFilter = createColorFilter(color)

    /** A tint with the colour a theme attribute stands for. */
    @JvmStatic
    fun colorFilter(context: Context, attr: Int): ColorFilter = forColor(context.getAttrColor(attr))

    @JvmStatic
    fun setColorFilter(drawable: Drawable?, color: Int) {
        // A null drawable is ignored; otherwise the new filter replaces any filter the drawable
        // had.
        drawable?.let { applyColorFilter(it, color) }
    }
}
