/*
 * Resolves resource ids and theme attributes to values, colours, drawables and tint filters.
 * resolveValue is the common step: getAttrColor builds on it, and ResourceUtils and ColorFilters
 * forward here.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Resolves [id] to a value: a theme attribute through the context's theme, any other resource
 * directly. Null when the theme does not set the attribute.
 */
internal fun Context.resolveValue(id: Int): TypedValue? {
    val value = TypedValue()
    // The type name tells a theme attribute from a direct resource; an id unknown to the resources
    // makes getResourceTypeName throw.
    return if (resources.getResourceTypeName(id) == "attr") {
        if (theme.resolveAttribute(id, value, true)) value else null
    } else {
        resources.getValue(id, value, true)
        value
    }
}

/** The colour a theme attribute, or a colour resource, stands for in this context's theme. */
fun Context.getAttrColor(attr: Int): Int {
    val value = resolveValue(attr) ?: return 0
    // A set resourceId means the value refers to a colour resource, which is read through
    // ContextCompat; otherwise data holds the colour itself. An unset attribute gives 0.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.getDrawableCompat(drawableRes: Int): Drawable = ContextCompat.getDrawable(this, drawableRes)!!

/**
 * SRC_IN keeps the drawable's alpha and paints every visible pixel in the given colour.
 */
fun createColorFilter(color: Int): ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

fun applyColorFilter(drawable: Drawable, color: Int) {
    drawable.colorFilter = createColorFilter(color)
}

fun SharedPreferences.getStringOrNull(key: String): String? = getString(key, null)
